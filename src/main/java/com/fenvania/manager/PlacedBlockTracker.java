package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.block.Block;

/**
 * Remembers blocks that players placed, so breaking them pays nothing. Kept in memory only; above
 * {@code anti-exploit.player-placed-track-limit} entries the oldest marks are dropped.
 */
public class PlacedBlockTracker {

    private final FenvaNiaPlugin plugin;
    /** Insertion order, so the oldest mark is first. */
    private final Set<String> placed = new LinkedHashSet<>();

    public PlacedBlockTracker(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public synchronized void markPlaced(Block block) {
        String key = key(block);
        // Re-adding moves a re-placed block to the young end.
        placed.remove(key);
        placed.add(key);
        int limit = Math.max(0, plugin.getConfigManager().getPlayerPlacedTrackLimit());
        Iterator<String> oldest = placed.iterator();
        while (placed.size() > limit && oldest.hasNext()) {
            oldest.next();
            oldest.remove();
        }
    }

    /** True if the block was marked as player-placed; the mark is removed either way. */
    public synchronized boolean consume(Block block) {
        return placed.remove(key(block));
    }

    private static String key(Block block) {
        return block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }
}
