/*
 * Loads a player's job data when they join and releases their per-player state when they quit. On
 * join it marks the player active, loads the data on an async task, and only then schedules the
 * refresh, welcome and hint steps on the player's own scheduler, so those steps run after the
 * load. On quit it clears several managers' per-player entries right away and unloads job data
 * asynchronously.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Handles player join/quit to load and unload job data. */
public class PlayerSessionListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public PlayerSessionListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority makes this handler run before other join handlers of the same event, so
     * loading starts as early as possible.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The id and name are read here, before the async task starts, and the task uses only
        // these copies to load data.
        UUID uuid = player.getUniqueId();
        String name = player.getName();
        plugin.getAfkTracker().markActive(uuid);
        plugin.getScheduler().runAsync(() -> {
            plugin.getJobManager().loadPlayer(uuid, name);
            // After the load completes, work that touches the player moves back to the player's
            // own scheduler, so quests, permissions and messages see the loaded data.
            plugin.getScheduler().runEntity(player, () -> {
                plugin.getQuestManager().refreshIfNeeded(player);
                plugin.getPerkManager().refreshPermissions(player);
                plugin.getJobManager().welcome(player);
                plugin.getJobManager().hintPerkPoints(player);
                // The update checker may be absent, so it is null-checked before notifying.
                if (plugin.getUpdateChecker() != null) {
                    plugin.getUpdateChecker().notify(player);
                }
            });
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // The in-memory per-player entries are cleared at once during the quit event.
        plugin.getAfkTracker().forget(uuid);
        plugin.getBalanceManager().forget(uuid);
        plugin.getPerkManager().forget(uuid);
        plugin.getStructurePingManager().forget(uuid);
        plugin.getPayoutNotifier().forget(uuid);
        plugin.getTravelListener().forget(uuid);
        // Unloading runs on an async task, separate from the event thread.
        plugin.getScheduler().runAsync(() -> plugin.getJobManager().unloadPlayer(uuid));
    }
}
