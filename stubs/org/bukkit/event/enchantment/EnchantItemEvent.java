// Stand-in for the Bukkit server API (org.bukkit.event.enchantment.EnchantItemEvent), for the console server only.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** An item is enchanted at an enchanting table. */
public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final Block table;
    private final ItemStack item;
    private int level;
    private final Map<Enchantment, Integer> enchants;
    private final Player enchanter;
    private final int button;

    /**
     * enchantmentHint and levelHint are ignored in this stub, which has no getEnchantmentHint or
     * getLevelHint; Bukkit keeps both and returns them from those getters.
     */
    public EnchantItemEvent(Player enchanter, InventoryView view, Block table, ItemStack item, int level,
                            Map<Enchantment, Integer> enchants, Enchantment enchantmentHint, int levelHint, int i) {
        super(view);
        this.enchanter = enchanter;
        this.table = table;
        this.item = item;
        this.level = level;
        this.enchants = enchants;
        this.button = i;
    }

    public Player getEnchanter() { return enchanter; }

    public Block getEnchantBlock() { return table; }

    public ItemStack getItem() { return item; }

    public int getExpLevelCost() { return level; }

    public void setExpLevelCost(int level) { this.level = level; }

    public Map<Enchantment, Integer> getEnchantsToAdd() { return enchants; }

    public int whichButton() { return button; }
}
