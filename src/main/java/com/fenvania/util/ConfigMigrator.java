package com.fenvania.util;

import com.fenvania.FenvaNiaPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Splits a config.yml with embedded jobs, quests and perks into separate files when no job files exist yet,
 * and writes the bundled defaults on a fresh install.
 */
public final class ConfigMigrator {

    private ConfigMigrator() {}

    /** The folder with the job files. */
    public static File jobsDir(FenvaNiaPlugin plugin) {
        return new File(plugin.getDataFolder(), "jobs");
    }

    public static void run(FenvaNiaPlugin plugin) {
        FileConfiguration config = plugin.getConfig();
        File dir = jobsDir(plugin);
        // Migration runs only while no job file exists, counting .yml.disabled ones; once one
        // does, the jobs section in config.yml is ignored.
        boolean legacy = config.isConfigurationSection("jobs");
        String[] existing = dir.list((d, name) -> name.endsWith(".yml") || name.endsWith(".yml.disabled"));
        // dir.list returns null when the folder does not exist yet.
        boolean hasFiles = existing != null && existing.length > 0;

        if (legacy && !hasFiles) {
            migrate(plugin, config, dir);
            // Returning here skips the default quests.yml and perks.yml, because migrate writes
            // both files itself.
            return;
        }
        if (!hasFiles) {
            // Defaults are copied only when the folder holds no job file, so removing some
            // defaults does not bring them back.
            copyDefaults(plugin, dir);
        }
        // Missing quests.yml and perks.yml are written from the bundled defaults.
        for (String defaults : new String[]{"quests.yml", "perks.yml"}) {
            if (!new File(plugin.getDataFolder(), defaults).exists()) {
                // With false, an existing file is never overwritten.
                plugin.saveResource(defaults, false);
            }
        }
    }

    /**
     * A fresh install takes the bundled job files named in jobs-index.txt.
     */
    private static void copyDefaults(FenvaNiaPlugin plugin, File dir) {
        InputStream list = plugin.getResource("jobs-index.txt");
        if (list == null) return;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(list, StandardCharsets.UTF_8))) {
            String file;
            while ((file = reader.readLine()) != null) {
                // Each non-blank line is a trimmed base name, and ".yml" is appended.
                if (!file.isBlank()) plugin.saveResource("jobs/" + file.trim() + ".yml", false);
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Could not write the default jobs: " + e.getMessage());
        }
    }

    private static void migrate(FenvaNiaPlugin plugin, FileConfiguration config, File dir) {
        plugin.getLogger().info("Splitting config.yml into jobs/, quests.yml and perks.yml ...");
        try {
            // Back up the old config first.
            File backup = new File(plugin.getDataFolder(), "config.yml.bak-v4");
            // Only the first migration makes a backup; a later one keeps it.
            if (!backup.exists()) {
                Files.copy(new File(plugin.getDataFolder(), "config.yml").toPath(), backup.toPath(),
                        StandardCopyOption.COPY_ATTRIBUTES);
            }

            dir.mkdirs();
            // position keeps the order the jobs had in the old config.
            ConfigurationSection jobs = config.getConfigurationSection("jobs");
            int position = 0;
            for (String id : jobs.getKeys(false)) {
                ConfigurationSection section = jobs.getConfigurationSection(id);
                if (section == null) continue;
                YamlConfiguration file = new YamlConfiguration();
                // Entries that are not sections are skipped before the increment, so positions
                // stay gapless.
                file.set("position", position++);
                copy(section, file);
                // Old job sections may lack payout-multiplier.
                if (!file.contains("payout-multiplier")) file.set("payout-multiplier", 1.0);
                file.save(new File(dir, id.toLowerCase() + ".yml"));
            }

            // A missing section still yields an empty file, so both files exist afterwards.
            writeSection(plugin, config.getConfigurationSection("quests.pool"), "quests.yml");
            writeSection(plugin, config.getConfigurationSection("perks.jobs"), "perks.yml");

            // Only remove the branches from config.yml at the end — if anything fails before,
            // the old file stays untouched.
            config.set("jobs", null);
            config.set("quests.pool", null);
            config.set("perks.jobs", null);
            plugin.saveConfig();
            plugin.getLogger().info("Done. The old file was kept as config.yml.bak-v4.");
        } catch (IOException e) {
            plugin.getLogger().severe("Config split failed, the old config stays in use: "
                    + e.getMessage());
        }
    }

    private static void writeSection(FenvaNiaPlugin plugin, ConfigurationSection from, String name) throws IOException {
        YamlConfiguration file = new YamlConfiguration();
        if (from != null) copy(from, file);
        file.save(new File(plugin.getDataFolder(), name));
    }

    private static void copy(ConfigurationSection from, ConfigurationSection to) {
        // getValues(true) gives every nested leaf by its full path, and setting that path
        // recreates the parent sections, so sections themselves are skipped; an empty section is
        // not copied.
        for (Map.Entry<String, Object> entry : from.getValues(true).entrySet()) {
            if (!(entry.getValue() instanceof ConfigurationSection)) {
                to.set(entry.getKey(), entry.getValue());
            }
        }
    }
}
