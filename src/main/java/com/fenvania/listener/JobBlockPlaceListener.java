/*
 * Pays for placing a block and, for paid placements outside creative mode, may give back one item
 * of what was placed. When the deny setting is on, each placement is first recorded in the
 * placed-block tracker, which the break listener consumes so breaking that block later doesn't
 * pay.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.model.PlayerJobData;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

/** Pays for block placement and hands out the Refund perk's chance. */
public class JobBlockPlaceListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobBlockPlaceListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled runs after other handlers have decided, so only placements that
     * stand are marked and paid.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        // Anti-farm: mark placements so breaking them doesn't pay.
        if (plugin.getConfigManager().isDenyPlayerPlacedBlocks()) {
            // Marked whether or not the placement pays.
            plugin.getPlacedBlockTracker().markPlaced(block);
        }
        boolean paid = plugin.getActionProcessor().process(event.getPlayer(), ActionType.PLACE,
                block.getType().name(), block.getLocation());
        // Creative players still get the payment but never the refund roll.
        if (!paid || event.getPlayer().getGameMode() == GameMode.CREATIVE) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(event.getPlayer().getUniqueId());
        // A chance of 0.1 refunds on about one paid placement in ten.
        double chance = plugin.getPerkManager().refundChance(data, "PLACE");
        if (chance > 0 && ThreadLocalRandom.current().nextDouble() < chance) {
            // A copy of the held item cut to one, so one item comes back whatever the stack size;
            // what doesn't fit drops at the placed block.
            ItemStack refund = event.getItemInHand().clone();
            refund.setAmount(1);
            event.getPlayer().getInventory().addItem(refund).values()
                    .forEach(left -> block.getWorld().dropItemNaturally(block.getLocation(), left));
        }
    }
}
