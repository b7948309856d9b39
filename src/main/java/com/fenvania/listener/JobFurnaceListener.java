/*
 * Pays SMELT or BAKE when a player takes output out of a furnace-type block, using the extracted
 * item type as key and its count as amount. On payment, an extra-output perk chance may give a
 * second stack of the same size to the player.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.model.PlayerJobData;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.inventory.ItemStack;

/** Pays for smelting/baking when the output items are taken out of the furnace. */
public class JobFurnaceListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobFurnaceListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onExtract(FurnaceExtractEvent event) {
        Material furnace = event.getBlock().getType();
        // Smokers and both campfires count as BAKE; any other block firing this event counts as
        // SMELT.
        ActionType type = (furnace == Material.SMOKER || furnace == Material.CAMPFIRE || furnace == Material.SOUL_CAMPFIRE)
                ? ActionType.BAKE : ActionType.SMELT;
        boolean paid = plugin.getActionProcessor().process(event.getPlayer(), type,
                event.getItemType().name(), event.getBlock().getLocation(), event.getItemAmount());
        if (!paid) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(event.getPlayer().getUniqueId());
        // The chance is looked up by the action's name, "BAKE" or "SMELT".
        double extra = plugin.getPerkManager().extraChance(data, type.name());
        if (extra > 0 && ThreadLocalRandom.current().nextDouble() < extra) {
            // The bonus matches the whole extraction, e.g. 16 more ingots; what doesn't fit drops
            // at the player's feet.
            ItemStack bonus = new ItemStack(event.getItemType(), event.getItemAmount());
            for (ItemStack left : event.getPlayer().getInventory().addItem(bonus).values()) {
                event.getPlayer().getWorld().dropItemNaturally(event.getPlayer().getLocation(), left);
            }
        }
    }
}
