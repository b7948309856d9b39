/*
 * Pays the ENCHANT action when a player enchants an item, passing the level cost as the amount,
 * and rolls enchant loot at the enchanter when it paid.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;

/** Pays for enchanting; the level cost (at least 1) is passed as the amount. */
public class JobEnchantListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobEnchantListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        // A cost of 0 becomes 1, so the amount is never zero; a cost of 30 stays 30.
        int cost = Math.max(1, event.getExpLevelCost());
        // Every enchant uses the key "DEFAULT" and passes no location.
        boolean paid = plugin.getActionProcessor().process(event.getEnchanter(), ActionType.ENCHANT, "DEFAULT", null, cost);
        if (paid) {
            plugin.getPerkManager().rollLoot(plugin.getJobManager().getData(event.getEnchanter().getUniqueId()), "ENCHANT", event.getEnchanter().getLocation());
        }
    }
}
