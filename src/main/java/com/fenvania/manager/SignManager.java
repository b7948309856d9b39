/*
 * Drives leaderboard signs from signs.yml. load() parses the file into an immutable list of sign
 * positions. refreshToplists() walks that list, builds the text lines from the cached leaderboard,
 * and schedules the block edits one tick later at each sign's location. load() must run first,
 * because until then the list is empty and refreshing does nothing.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.storage.PlayerJobRepository;
import com.fenvania.util.MessageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Toplist signs listed in signs.yml in the data folder (signs.&lt;name&gt;: world, x, y, z, board =
 * job id or "total", rank); each shows the player at that rank of the cached leaderboard.
 */
public class SignManager {

    /**
     * Board is either a job id or the leaderboard's total key, and rank starts at 1.
     */
    private record TopSign(String world, int x, int y, int z, String board, int rank) {
    }

    private final FenvaNiaPlugin plugin;
    /**
     * Replaced as a whole by load(), so a refresh that is already iterating keeps the list it
     * started with.
     */
    private volatile List<TopSign> signs = List.of();

    public SignManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Reads signs.yml; a missing file means no signs. */
    public void load() {
        List<TopSign> loaded = new ArrayList<>();
        ConfigurationSection section = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "signs.yml"))
                .getConfigurationSection("signs");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                ConfigurationSection entry = section.getConfigurationSection(name);
                if (entry == null || entry.getString("world") == null) {
                    plugin.getLogger().warning("signs.yml: sign '" + name + "' has no world");
                    continue;
                }
                // Rank values below 1, such as 0 or -2, are clamped to 1. A missing board falls
                // back to the total leaderboard.
                loaded.add(new TopSign(entry.getString("world"), entry.getInt("x"), entry.getInt("y"), entry.getInt("z"),
                        entry.getString("board", LeaderboardCache.TOTAL), Math.max(1, entry.getInt("rank", 1))));
            }
        }
        signs = List.copyOf(loaded);
    }

    /** Writes the current leaderboard entries on the signs; the block updates run on the signs' region threads. */
    public void refreshToplists() {
        MessageManager messages = plugin.getMessageManager();
        for (TopSign sign : signs) {
            World world = plugin.getServer().getWorld(sign.world());
            // Signs in worlds that are not loaded are skipped until a later refresh.
            if (world == null) {
                continue;
            }
            // A null entry, meaning no player holds that rank, fills the player fields with "-".
            PlayerJobRepository.TopEntry entry = plugin.getLeaderboardCache().get(sign.board(), sign.rank());
            JobDefinition job = plugin.getConfigManager().getJob(sign.board());
            List<String> lines = messages.getList(null, "sign.toplist",
                    "board", job != null ? messages.jobName(null, job) : messages.getFragment(null, "sign.total"),
                    "rank", String.valueOf(sign.rank()),
                    "player", entry != null ? entry.name() : "-",
                    "level", entry != null ? String.valueOf(entry.level()) : "-",
                    "prestige", entry != null ? String.valueOf(entry.prestige()) : "-");
            // The text is built on the calling thread; only the block access is handed to the
            // location's scheduler.
            Location at = new Location(world, sign.x(), sign.y(), sign.z());
            plugin.getScheduler().runAtLater(at, () -> {
                // Unloaded chunks are skipped rather than loaded for a sign.
                if (!world.isChunkLoaded(sign.x() >> 4, sign.z() >> 4)) {
                    return;
                }
                BlockState state = at.getBlock().getState();
                if (state instanceof Sign block) {
                    // Exactly four lines are written: missing template lines become blank and any
                    // extra lines are dropped.
                    for (int i = 0; i < 4; i++) {
                        block.setLine(i, i < lines.size() ? MessageManager.colorize(lines.get(i)) : "");
                    }
                    // Without update() the edited lines stay in the snapshot and never reach the
                    // world.
                    block.update();
                }
            }, 1L);
        }
    }
}
