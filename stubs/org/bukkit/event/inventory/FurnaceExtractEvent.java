// Stand-in for the Bukkit server API (org.bukkit.event.inventory.FurnaceExtractEvent), for the console server only.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockExpEvent;

/** A player takes smelted items out of a furnace. */
public class FurnaceExtractEvent extends BlockExpEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    private final Player player;
    private final Material itemType;
    private final int itemAmount;

    public FurnaceExtractEvent(Player player, Block block, Material itemType, int itemAmount, int exp) {
        super(block, exp);
        this.player = player;
        this.itemType = itemType;
        this.itemAmount = itemAmount;
    }

    public Player getPlayer() { return player; }

    public Material getItemType() { return itemType; }

    public int getItemAmount() { return itemAmount; }
}
