package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.manager.ConfigManager;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Marks moving players as active for the AFK check and pays EXPLORE (keyed by biome) for each
 * chunk a player enters for the first time, within the per-minute and stored-chunk limits.
 */
public class TravelListener implements Listener {

    private final FenvaNiaPlugin plugin;
    private final Map<UUID, Trail> trails = new ConcurrentHashMap<>();

    /** Chunks a player has entered, oldest first, and the current one-minute pay window. */
    private static final class Trail {
        final Set<String> chunks = new LinkedHashSet<>();
        long windowStart;
        int paidInWindow;
    }

    public TravelListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Turning the head or moving within a block is not travel.
        if (to == null || (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ() && from.getWorld() == to.getWorld())) {
            return;
        }
        Player player = event.getPlayer();
        plugin.getAfkTracker().markActive(player.getUniqueId());
        ConfigManager config = plugin.getConfigManager();
        if (!config.isExploreEnabled()
                || (from.getBlockX() >> 4 == to.getBlockX() >> 4 && from.getBlockZ() >> 4 == to.getBlockZ() >> 4
                && from.getWorld() == to.getWorld())) {
            return;
        }
        Trail trail = trails.computeIfAbsent(player.getUniqueId(), id -> new Trail());
        String chunk = to.getWorld().getName() + ":" + (to.getBlockX() >> 4) + ":" + (to.getBlockZ() >> 4);
        long now = System.currentTimeMillis();
        synchronized (trail) {
            if (now - trail.windowStart >= 60_000L) {
                trail.windowStart = now;
                trail.paidInWindow = 0;
            }
            int perMinute = config.getExploreMaxChunksPerMinute();
            // 0 means no per-minute limit; a chunk over the limit stays unvisited and can pay later.
            if (trail.chunks.contains(chunk) || (perMinute > 0 && trail.paidInWindow >= perMinute)) {
                return;
            }
            trail.chunks.add(chunk);
            for (Iterator<String> it = trail.chunks.iterator(); trail.chunks.size() > config.getExploreMaxStoredChunks();) {
                it.next();
                it.remove();
            }
        }
        double factor = player.isGliding() ? config.getExploreElytraMultiplier() : 1.0;
        String biome = to.getBlock().getBiome().getKey().getKey().toUpperCase(Locale.ROOT);
        if (factor > 0 && plugin.getActionProcessor().process(player, ActionType.EXPLORE, biome, to, 1, factor)) {
            synchronized (trail) {
                trail.paidInWindow++;
            }
        }
    }

    public void forget(UUID uuid) {
        trails.remove(uuid);
    }
}
