package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A player is AFK when neither position nor view direction changed for {@code afk.timeout-seconds}.
 * Each check compares the player's current position and view with the one seen at the last check.
 */
public class AfkTracker {

    private final FenvaNiaPlugin plugin;
    private final Map<UUID, Seen> seen = new ConcurrentHashMap<>();

    /** Position and view at the last check, and when they last changed. */
    private record Seen(String where, long activeSince) {}

    public AfkTracker(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isAfk(UUID uuid) {
        if (!plugin.getConfig().getBoolean("afk.enabled", true)) {
            return false;
        }
        Player player = plugin.getServer().getPlayer(uuid);
        if (player == null) {
            return false;
        }
        Location at = player.getLocation();
        String where = at.getWorld().getName() + ":" + at.getBlockX() + ":" + at.getBlockY() + ":" + at.getBlockZ()
                + ":" + Math.round(at.getYaw()) + ":" + Math.round(at.getPitch());
        long now = System.currentTimeMillis();
        Seen last = seen.get(uuid);
        if (last == null || !last.where().equals(where)) {
            seen.put(uuid, new Seen(where, now));
            return false;
        }
        return now - last.activeSince() >= plugin.getConfig().getLong("afk.timeout-seconds", 300L) * 1000L;
    }

    /** Starts the player's AFK timer afresh. */
    public void markActive(UUID uuid) {
        seen.remove(uuid);
    }

    public void forget(UUID uuid) {
        seen.remove(uuid);
    }
}
