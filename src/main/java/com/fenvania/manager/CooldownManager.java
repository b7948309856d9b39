package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Anti-exploit block cooldown: a block position pays at most once per configured number of
 * seconds, so placing and breaking the same block over and over earns nothing.
 */
public class CooldownManager {

    /** Above this many entries, expired ones are swept out on the next payment. */
    private static final int SWEEP_SIZE = 10_000;

    private final Map<String, Long> paidUntil = new ConcurrentHashMap<>();

    /** The plug-in is not needed; the signature matches the other managers. */
    public CooldownManager(FenvaNiaPlugin plugin) {
    }

    /** True (and the cooldown starts) if the block at the location may pay now. */
    public boolean tryPay(Location location, int seconds) {
        if (seconds <= 0 || location.getWorld() == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (paidUntil.size() > SWEEP_SIZE) {
            paidUntil.values().removeIf(until -> until <= now);
        }
        String key = location.getWorld().getName() + ":" + location.getBlockX() + ":"
                + location.getBlockY() + ":" + location.getBlockZ();
        boolean[] allowed = {false};
        paidUntil.compute(key, (k, until) -> {
            if (until != null && until > now) {
                return until;
            }
            allowed[0] = true;
            return now + seconds * 1000L;
        });
        return allowed[0];
    }
}
