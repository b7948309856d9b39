package com.fenvania.storage;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

/**
 * One-time import of job levels and XP from a Jobs Reborn database.
 */
public class JobsRebornImporter {

    /**
     * players counts distinct UUIDs, jobs counts rows applied, skipped counts rows dropped for any
     * reason, and unknownJobs lists each unmatched source name once.
     */
    public record Result(int players, int jobs, int skipped, List<String> unknownJobs) {}

    private final FenvaNiaPlugin plugin;

    public JobsRebornImporter(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens a connection to the Jobs Reborn database, given either as a JDBC URL or as an SQLite file,
     * and imports from it.
     */
    public Result run(String source, String user, String password, String prefix, boolean dry) throws SQLException {
        // A source starting with "jdbc:" is used as the URL; anything else is taken as an SQLite
        // file path, which must exist.
        String url = source.startsWith("jdbc:") ? source
                : "jdbc:sqlite:" + resolveFile(source).getAbsolutePath();
        // Drivers are loaded by name so they register with DriverManager; a missing one is
        // ignored, so only the driver for the URL needs to be present.
        for (String driver : new String[]{"org.sqlite.JDBC", "com.mysql.cj.jdbc.Driver"}) {
            try { Class.forName(driver); } catch (ClassNotFoundException ignored) {}
        }

        // With no user, the URL is opened without credentials, as for an SQLite file.
        try (Connection conn = user != null
                ? DriverManager.getConnection(url, user, password)
                : DriverManager.getConnection(url)) {
            return importFrom(conn, prefix, dry);
        }
    }

    /** A relative path is resolved against the plugins folder. */
    private File resolveFile(String source) throws SQLException {
        File file = new File(source);
        if (!file.isAbsolute()) {
            file = new File(plugin.getDataFolder().getParentFile(), source);
        }
        if (!file.exists()) {
            throw new SQLException("Jobs Reborn database not found: " + file.getPath());
        }
        return file;
    }

    private Result importFrom(Connection conn, String prefix, boolean dry) throws SQLException {
        // Jobs Reborn stores players by an internal numeric id — the UUID lives in the users table.
        Map<Integer, String[]> users = loadUsers(conn, prefix);

        // Jobs addressed by id keep their names in a separate table.
        Map<Integer, String> jobNames = loadJobNames(conn, prefix);
        Map<String, String> mapping = mapping();
        Map<UUID, PlayerJobData> imported = new HashMap<>();
        Map<UUID, String> names = new HashMap<>();
        Map<UUID, Set<String>> importedJobIds = new HashMap<>();
        Set<String> unknownJobs = new HashSet<>();
        int skipped = 0, jobs = 0;

        // The "job" and "jobid" columns are read only when they are really there.
        Set<String> jobCols = columns(conn, prefix + "jobs");
        boolean hasJobId = jobCols.contains("jobid");
        // A missing "job" column is selected as NULL so rs.getString("job") still works; "jobid"
        // is selected only when present, since reading an absent column would throw.
        String sql = "SELECT userid, " + (jobCols.contains("job") ? "job" : "NULL AS job")
                + ", level, experience" + (hasJobId ? ", jobid" : "") + " FROM " + prefix + "jobs";

        try (PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String[] user = users.get(rs.getInt("userid"));
                if (user == null) { skipped++; continue; }

                String jobName = rs.getString("job");
                // The name column wins; the id lookup is used only when the name is null or empty.
                // An id missing from jobNames gives null, and the row is skipped.
                if ((jobName == null || jobName.isEmpty()) && hasJobId) {
                    jobName = jobNames.get(rs.getInt("jobid"));
                }
                if (jobName == null) { skipped++; continue; }

                // Lookup is case-insensitive, and unmapped names are used lower-cased as the id,
                // so "Miner" becomes "miner".
                String jobId = mapping.getOrDefault(jobName.toLowerCase(Locale.ROOT),
                        jobName.toLowerCase(Locale.ROOT));
                if (plugin.getConfigManager().getJob(jobId) == null) {
                    unknownJobs.add(jobName);
                    skipped++;
                    continue;
                }

                UUID uuid;
                try {
                    uuid = UUID.fromString(user[0]);
                } catch (IllegalArgumentException badUuid) {
                    skipped++;
                    continue;
                }

                // Level is clamped to 1..maxLevel, so 0 becomes 1. XP is also kept at or above 0,
                // and if level + 1 needs 1000 XP, 1500 becomes 999.
                int level = Math.max(1, Math.min(plugin.getConfigManager().getMaxLevel(), rs.getInt("level")));
                // XP is clamped to stay below the amount needed for the next level.
                double xp = Math.max(0, Math.min(rs.getDouble("experience"),
                        plugin.getJobManager().xpForLevel(level + 1) - 1));

                // Stored data is loaded once per player, so jobs absent from the import keep their
                // values; a later row for the same job overwrites an earlier one.
                PlayerJobData data = imported.computeIfAbsent(uuid, plugin.getRepository()::load);
                data.putProgress(jobId, new JobProgress(level, xp, 0));
                importedJobIds.computeIfAbsent(uuid, id -> new HashSet<>()).add(jobId);
                // The last username seen for a player is the one saved.
                names.put(uuid, user[1]);
                jobs++;
            }
        }

        // A dry run reports the same counts but writes nothing, although stored data was already
        // loaded.
        if (dry) {
            return new Result(imported.size(), jobs, skipped, new ArrayList<>(unknownJobs));
        }

        // The values of a player who is cached at the time are merged into his cache instead of being saved.
        List<PlayerJobRepository.SaveEntry> batch = new ArrayList<>();
        for (Map.Entry<UUID, PlayerJobData> entry : imported.entrySet()) {
            UUID uuid = entry.getKey();
            if (plugin.getJobManager().isCached(uuid)) {
                PlayerJobData live = plugin.getJobManager().getData(uuid);
                // Only the imported job ids are replaced in the live data; its other jobs stay as
                // they are.
                importedJobIds.get(uuid).forEach(id -> live.putProgress(id, entry.getValue().getJobs().get(id)));
            } else {
                batch.add(new PlayerJobRepository.SaveEntry(entry.getValue(), names.get(uuid)));
            }
        }
        plugin.getRepository().saveAll(batch);

        return new Result(imported.size(), jobs, skipped, new ArrayList<>(unknownJobs));
    }

    private Map<Integer, String[]> loadUsers(Connection conn, String prefix) throws SQLException {
        Map<Integer, String[]> users = new HashMap<>();
        String sql = "SELECT id, player_uuid, username FROM " + prefix + "users";
        try (PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // A duplicate id keeps the later row.
                users.put(rs.getInt("id"), new String[]{
                        rs.getString("player_uuid"), rs.getString("username")});
            }
        }
        return users;
    }

    /**
     * Maps job ids to names. Optional: without the table, importing by the "job" column remains possible.
     */
    private Map<Integer, String> loadJobNames(Connection conn, String prefix) {
        Map<Integer, String> names = new HashMap<>();
        String sql = "SELECT id, name FROM " + prefix + "jobNames";
        try (PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) names.put(rs.getInt("id"), rs.getString("name"));
        } catch (SQLException ignored) {
            // The table may be absent.
        }
        return names;
    }

    /** The actual columns of a table, lower-cased. */
    private Set<String> columns(Connection conn, String table) throws SQLException {
        Set<String> result = new HashSet<>();
        // Some databases report table names in upper case — ask both variants.
        DatabaseMetaData meta = conn.getMetaData();
        // The first spelling that returns any columns is used; if neither does, the import stops
        // before any row is read.
        for (String name : new String[]{table, table.toUpperCase(Locale.ROOT)}) {
            try (ResultSet rs = meta.getColumns(null, null, name, null)) {
                while (rs.next()) result.add(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT));
            }
            if (!result.isEmpty()) break;
        }
        if (result.isEmpty()) throw new SQLException("Table " + table + " not found - wrong file or table prefix?");
        return result;
    }

    private Map<String, String> mapping() {
        Map<String, String> mapping = new HashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("import.job-mapping");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // Keys and values are lower-cased; a key without a string value maps to itself.
                mapping.put(key.toLowerCase(Locale.ROOT),
                        section.getString(key, key).toLowerCase(Locale.ROOT));
            }
        }
        return mapping;
    }
}
