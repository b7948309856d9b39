/*
 * Persists PlayerJobData in an SQLite file with two tables. The players table holds the scalar
 * fields plus a Gson-serialised JSON text of archived jobs, perks, statistics and quests; the jobs
 * table holds one row per joined job. load rebuilds a PlayerJobData from both tables, and saveAll
 * writes many players in one transaction by upserting each player row and replacing its job rows.
 * findUuid and the leaderboard queries read the same tables. Every database access goes through a
 * synchronized method because one Connection is shared.
 */
package com.fenvania.storage;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobProgress;
import com.fenvania.model.JobStats;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.QuestProgress;
import com.google.gson.Gson;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * SQLite store of player data in players.db. Joined jobs get their own rows, so the leaderboards
 * are plain queries; archived jobs, perks, statistics and quests are kept as one JSON text per
 * player. A single connection is shared, so every access is synchronized.
 */
public class PlayerJobRepository {

    /** One player to save; a null name keeps the stored one. */
    public record SaveEntry(PlayerJobData data, String name) {}

    /** One leaderboard row; on the total board level and prestige are sums over all jobs. */
    public record TopEntry(UUID uuid, String name, int level, int prestige) {}

    /** The JSON part of a player row. */
    private record Extra(Map<String, JobProgress> archived, Map<String, Map<String, Integer>> perks,
                         Map<String, JobStats> stats, Map<String, QuestProgress> quests) {}

    /**
     * Insert or update keyed on uuid. COALESCE keeps the stored name when the bound name is null,
     * and every other column takes the new value. An update keeps the row's rowid, which findUuid
     * orders by.
     */
    private static final String UPSERT = "INSERT INTO players (uuid, name, last_change, income_start, income,"
            + " notify, locale, quest_day, quest_week, extra) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            + " ON CONFLICT(uuid) DO UPDATE SET name = COALESCE(excluded.name, players.name),"
            + " last_change = excluded.last_change, income_start = excluded.income_start,"
            + " income = excluded.income, notify = excluded.notify, locale = excluded.locale,"
            + " quest_day = excluded.quest_day, quest_week = excluded.quest_week, extra = excluded.extra";

    private final FenvaNiaPlugin plugin;
    /**
     * Serialises the Extra record; Gson skips transient fields, so JobStats.lastActionMillis is
     * never written.
     */
    private final Gson gson = new Gson();
    /**
     * Opened once in the constructor and left null if opening fails.
     */
    private Connection connection;

    public PlayerJobRepository(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
        File file = new File(plugin.getDataFolder(), "players.db");
        // Creates the plugin data folder if needed, since SQLite does not create missing
        // directories.
        file.getParentFile().mkdirs();
        try {
            // Loads the SQLite JDBC driver class so that DriverManager can find it.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // IF NOT EXISTS lets these statements run on every start against an existing file
                // without error.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY, name TEXT,"
                        + " last_change INTEGER NOT NULL DEFAULT 0, income_start INTEGER NOT NULL DEFAULT 0,"
                        + " income REAL NOT NULL DEFAULT 0, notify INTEGER NOT NULL DEFAULT 1, locale TEXT,"
                        + " quest_day INTEGER NOT NULL DEFAULT 0, quest_week INTEGER NOT NULL DEFAULT 0, extra TEXT)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS jobs (uuid TEXT NOT NULL, job TEXT NOT NULL,"
                        + " level INTEGER NOT NULL, xp REAL NOT NULL, prestige INTEGER NOT NULL,"
                        + " PRIMARY KEY (uuid, job))");
                // Serves the WHERE j.job = ? filter of getTop.
                st.executeUpdate("CREATE INDEX IF NOT EXISTS jobs_job ON jobs (job)");
                // Built with NOCASE so that the case-insensitive name lookup in findUuid can use
                // it.
                st.executeUpdate("CREATE INDEX IF NOT EXISTS players_name ON players (name COLLATE NOCASE)");
            }
        } catch (ClassNotFoundException | SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not open " + file.getPath(), e);
        }
    }

    /** The stored data, or new empty data when the player is unknown. */
    public synchronized PlayerJobData load(UUID uuid) {
        PlayerJobData data = new PlayerJobData(uuid);
        // SELECT * with columns read by name, so the column order in the table does not matter.
        try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    // For an unknown player the fresh object with its defaults is returned, and
                    // the jobs table is not queried.
                    return data;
                }
                data.setLastJobChangeMillis(rs.getLong("last_change"));
                data.setIncomeWindowStartMillis(rs.getLong("income_start"));
                data.setIncomeInWindow(rs.getDouble("income"));
                data.setNotifyEnabled(rs.getBoolean("notify"));
                data.setLocale(rs.getString("locale"));
                data.setQuestDay(rs.getLong("quest_day"));
                data.setQuestWeek(rs.getLong("quest_week"));
                // A null extra column skips the JSON; any null map inside it is skipped by putAll
                // or by the perks check.
                Extra extra = rs.getString("extra") == null ? null : gson.fromJson(rs.getString("extra"), Extra.class);
                if (extra != null) {
                    putAll(data.getArchived(), extra.archived());
                    putAll(data.getAllStats(), extra.stats());
                    putAll(data.getQuests(), extra.quests());
                    if (extra.perks() != null) {
                        // Each inner perk map is copied into a ConcurrentHashMap, matching the
                        // maps setPerkLevel creates, rather than keeping the map type Gson
                        // produced.
                        extra.perks().forEach((job, owned) -> data.getPerks().put(job, new ConcurrentHashMap<>(owned)));
                    }
                }
            }
            // Joined jobs come from their own rows, keyed by job id.
            try (PreparedStatement jobs = connection.prepareStatement(
                    "SELECT job, level, xp, prestige FROM jobs WHERE uuid = ?")) {
                jobs.setString(1, uuid.toString());
                try (ResultSet rs = jobs.executeQuery()) {
                    while (rs.next()) {
                        data.putProgress(rs.getString("job"),
                                new JobProgress(rs.getInt("level"), rs.getDouble("xp"), rs.getInt("prestige")));
                    }
                }
            }
        } catch (SQLException e) {
            // On failure the error is logged and whatever was read so far is returned.
            plugin.getLogger().log(Level.SEVERE, "Could not load player " + uuid, e);
        }
        return data;
    }

    public void save(PlayerJobData data, String name) {
        // A single-player save goes through the batched path, in its own transaction.
        saveAll(List.of(new SaveEntry(data, name)));
    }

    /** Saves all entries in one transaction. */
    public synchronized void saveAll(List<SaveEntry> entries) {
        if (entries.isEmpty()) {
            return;
        }
        try {
            // Turns off autocommit so that all entries commit or roll back together.
            connection.setAutoCommit(false);
            try (PreparedStatement player = connection.prepareStatement(UPSERT);
                 PreparedStatement clear = connection.prepareStatement("DELETE FROM jobs WHERE uuid = ?");
                 PreparedStatement job = connection.prepareStatement(
                         "INSERT INTO jobs (uuid, job, level, xp, prestige) VALUES (?, ?, ?, ?, ?)")) {
                for (SaveEntry entry : entries) {
                    PlayerJobData data = entry.data();
                    String uuid = data.getUuid().toString();
                    player.setString(1, uuid);
                    // A null name binds SQL NULL, which the upsert's COALESCE replaces with the
                    // stored name.
                    player.setString(2, entry.name());
                    player.setLong(3, data.getLastJobChangeMillis());
                    player.setLong(4, data.getIncomeWindowStartMillis());
                    player.setDouble(5, data.getIncomeInWindow());
                    player.setBoolean(6, data.isNotifyEnabled());
                    player.setString(7, data.getLocale());
                    player.setLong(8, data.getQuestDay());
                    player.setLong(9, data.getQuestWeek());
                    player.setString(10, gson.toJson(new Extra(data.getArchived(), data.getPerks(),
                            data.getAllStats(), data.getQuests())));
                    player.executeUpdate();
                    // Deleting all job rows before inserting the current ones drops rows for jobs
                    // the player has left. For example, a player who had jobs a and b and now has
                    // only a ends with one row.
                    clear.setString(1, uuid);
                    clear.executeUpdate();
                    for (Map.Entry<String, JobProgress> progress : data.getJobs().entrySet()) {
                        job.setString(1, uuid);
                        job.setString(2, progress.getKey());
                        job.setInt(3, progress.getValue().getLevel());
                        job.setDouble(4, progress.getValue().getXp());
                        job.setInt(5, progress.getValue().getPrestige());
                        job.addBatch();
                    }
                    // The batch runs once per player, after that player's row upsert and delete,
                    // within the same transaction.
                    job.executeBatch();
                }
            }
            connection.commit();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + entries.size() + " player(s)", e);
            try {
                // Rollback discards the writes of every entry in this call.
                connection.rollback();
            } catch (SQLException ignored) {
                // Nothing left to undo.
            }
        } finally {
            try {
                // Restores autocommit for the statements of later calls, whether the save
                // succeeded or failed.
                connection.setAutoCommit(true);
            } catch (SQLException ignored) {
                // The connection is gone; the next call reports it.
            }
        }
    }

    /** The UUID last stored under this name (any case), or null. */
    public synchronized UUID findUuid(String name) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT uuid FROM players WHERE name = ? COLLATE NOCASE ORDER BY rowid DESC LIMIT 1")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? UUID.fromString(rs.getString(1)) : null;
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not look up player " + name, e);
            return null;
        }
    }

    /** Best players of a job by prestige, then level, then XP. */
    public List<TopEntry> getTop(String jobId, int limit) {
        // LEFT JOIN keeps job rows that have no player row; their name falls back to the uuid
        // text.
        return top("SELECT j.uuid, COALESCE(p.name, j.uuid), j.level, j.prestige FROM jobs j"
                + " LEFT JOIN players p ON p.uuid = j.uuid WHERE j.job = ?"
                + " ORDER BY j.prestige DESC, j.level DESC, j.xp DESC LIMIT ?", jobId, limit);
    }

    /** Best players over all jobs, each prestige tier counting as maxLevel levels. */
    public List<TopEntry> getTopTotal(int limit, int maxLevel) {
        // Each player's score is the sum of prestige × maxLevel + level. With maxLevel 100, jobs
        // at prestige 1 level 20 and prestige 0 level 50 score 170 and show as level 70, prestige
        // 1. Ties go to more total XP. Parameters bind in placeholder order, maxLevel before
        // limit.
        return top("SELECT j.uuid, COALESCE(p.name, j.uuid), SUM(j.level), SUM(j.prestige) FROM jobs j"
                + " LEFT JOIN players p ON p.uuid = j.uuid GROUP BY j.uuid"
                + " ORDER BY SUM(j.prestige * ? + j.level) DESC, SUM(j.xp) DESC LIMIT ?", maxLevel, limit);
    }

    private synchronized List<TopEntry> top(String sql, Object... params) {
        List<TopEntry> result = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1; values bind in the order of the ?
                // placeholders.
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Columns are read by position (uuid, name, level, prestige), which is the
                    // same in both queries.
                    result.add(new TopEntry(UUID.fromString(rs.getString(1)), rs.getString(2),
                            rs.getInt(3), rs.getInt(4)));
                }
            }
        } catch (SQLException e) {
            // On error the rows read so far, possibly none, are returned.
            plugin.getLogger().log(Level.SEVERE, "Could not read the leaderboard", e);
        }
        return result;
    }

    public synchronized void close() {
        try {
            // Null when the constructor failed to open the file.
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not close players.db", e);
        }
    }

    private static <V> void putAll(Map<String, V> target, Map<String, V> source) {
        // Skips sections missing from the JSON.
        if (source != null) {
            target.putAll(source);
        }
    }
}
