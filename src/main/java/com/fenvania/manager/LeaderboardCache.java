/*
 * Holds the top 100 entries per job and for the "total" board, which `refresh` loads from the
 * repository. Lookups read only the in-memory lists and use 1-based ranks.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.storage.PlayerJobRepository;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache der Bestenlisten je Job und insgesamt; Abfragen lesen nur aus dem Speicher.
 */
public class LeaderboardCache {

    public static final String TOTAL = "total";
    private static final int SIZE = 100;

    private final FenvaNiaPlugin plugin;
    private final Map<String, List<PlayerJobRepository.TopEntry>> boards = new ConcurrentHashMap<>();

    public LeaderboardCache(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reloads every configured job and the total board. Boards whose job no longer exists are then
     * dropped.
     */
    public void refresh() {
        for (String jobId : plugin.getConfigManager().getJobs().keySet()) {
            boards.put(jobId, plugin.getRepository().getTop(jobId, SIZE));
        }
        boards.put(TOTAL, plugin.getRepository().getTopTotal(SIZE, plugin.getConfigManager().getMaxLevel()));
        // Boards entfernter Jobs verwerfen.
        boards.keySet().removeIf(key -> !key.equals(TOTAL) && plugin.getConfigManager().getJob(key) == null);
    }

    public List<PlayerJobRepository.TopEntry> get(String board) {
        // A null board name means the total board, and other names are lowercased. An unknown
        // board returns an empty list.
        return boards.getOrDefault(board == null ? TOTAL : board.toLowerCase(), List.of());
    }

    /** 1-basierter Rang des Spielers auf dem Board, 0 = nicht gelistet. */
    public int rank(String board, UUID uuid) {
        List<PlayerJobRepository.TopEntry> list = get(board);
        // A linear scan; players outside the top 100 get 0.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid().equals(uuid)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Eintrag an einem 1-basierten Rang, null = außerhalb. */
    public PlayerJobRepository.TopEntry get(String board, int rank) {
        List<PlayerJobRepository.TopEntry> list = get(board);
        return rank >= 1 && rank <= list.size() ? list.get(rank - 1) : null;
    }
}
