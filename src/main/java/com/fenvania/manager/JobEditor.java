/*
 * Persists edits to per-job YAML files in the jobs directory. Every change goes through one helper
 * that reads the file fresh from disk, applies a callback to it, saves it, and then reloads the
 * shared ConfigManager so the cached jobs match the files. Job ids are lowercased for file names,
 * and reward keys are uppercased. Deleting a job also clears its level-rewards entry in the main
 * plugin config.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.util.ConfigMigrator;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Writes <b>per-job</b> edits back to each job's {@code <id>.yml} file and reloads the
 * in-memory {@link ConfigManager}.
 */
public class JobEditor {

    private final FenvaNiaPlugin plugin;
    private final ConfigManager configManager;

    public JobEditor(FenvaNiaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    private File file(String id) {
        // An existing file is the one the job was loaded from, found ignoring case. A new job's
        // file is named by the id in the root locale, which keeps it stable on any server locale,
        // so "Miner" and "miner" both map to miner.yml.
        File existing = configManager.jobFile(id);
        return existing != null ? existing : new File(ConfigMigrator.jobsDir(plugin), id.toLowerCase(Locale.ROOT) + ".yml");
    }

    /** Loads, mutates and saves a job file, then refreshes the cache; false if the save failed. */
    private boolean edit(String jobId, Consumer<YamlConfiguration> change) {
        File f = file(jobId);
        // A missing file loads as an empty configuration, which is how createJob writes a
        // brand-new file through this same helper.
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
        change.accept(yml);
        boolean saved = true;
        try {
            // Creates the jobs directory when the first job is written.
            f.getParentFile().mkdirs();
            yml.save(f);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save " + f.getName() + ": " + e.getMessage());
            saved = false;
        }
        // Reloads even when the save failed, so the cache reflects what is actually on disk.
        configManager.load();
        return saved;
    }

    /** Creates a new empty job file with the given name/icon. */
    public boolean createJob(String jobId, String displayName, Material icon) {
        String id = jobId.toLowerCase(Locale.ROOT);
        // Checks for a duplicate against the cache and returns false without touching disk.
        if (configManager.getJob(id) != null) return false;
        return edit(id, yml -> {
            // A new job's position is the current job count, so with three jobs loaded it gets 3
            // and sorts last.
            yml.set("position", configManager.getJobs().size());
            yml.set("display-name", displayName);
            yml.set("description", "");
            yml.set("icon", icon.name());
            yml.set("payout-multiplier", 1.0);
            yml.createSection("actions");
        });
    }

    /** Deletes a job file and its level rewards. */
    public boolean deleteJob(String jobId) {
        String id = jobId.toLowerCase(Locale.ROOT);
        if (configManager.getJob(id) == null) return false;
        file(id).delete();
        // Level rewards live in the main config, not in the job file, so they are removed
        // separately.
        plugin.getConfig().set("level-rewards." + id, null); // drop its level rewards
        plugin.saveConfig();
        configManager.load();
        return true;
    }

    /** Sets a value at the given path on the job file. */
    public void setField(String jobId, String field, Object value) {
        // The field may be a dotted path, and a null value removes it.
        edit(jobId, yml -> yml.set(field, value));
    }

    /** Sets an action reward on the job file. */
    public void setReward(String jobId, ActionType type, String key, double money, double xp) {
        // For a type named BREAK and key "stone", this builds the path actions.break.STONE.
        String path = "actions." + type.name().toLowerCase(Locale.ROOT) + "."
                + key.toUpperCase(Locale.ROOT);
        edit(jobId, yml -> {
            yml.set(path + ".money", round(money));
            yml.set(path + ".xp", round(xp));
        });
    }

    /** Removes an action reward from the job file, dropping the action section once empty. */
    public void removeReward(String jobId, ActionType type, String key) {
        String base = "actions." + type.name().toLowerCase(Locale.ROOT);
        edit(jobId, yml -> {
            yml.set(base + "." + key.toUpperCase(Locale.ROOT), null);
            ConfigurationSection sec = yml.getConfigurationSection(base);
            // Drops the type section only when no rewards remain under it.
            if (sec != null && sec.getKeys(false).isEmpty()) yml.set(base, null);
        });
    }

    /** Sets the title for a level on the job file. */
    public void setTitle(String jobId, int level, String shortName, String fullName) {
        String base = "titles." + level;
        edit(jobId, yml -> {
            yml.set(base + ".short", shortName);
            yml.set(base + ".name", fullName);
        });
    }

    /** Rounds to two decimal places. */
    private double round(double v) {
        // For example, 1.236 becomes 123.6, which rounds to 124 and gives 1.24.
        return Math.round(v * 100.0) / 100.0;
    }
}
