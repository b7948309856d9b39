/*
 * Reads config.yml, the per-job YAML files in the jobs directory, and the optional quests.yml and
 * perks.yml into fields and maps that the rest of the plugin reads through getters. load() parses
 * the three formulas first, clears the maps, reads the scalar settings, loads the job files, falls
 * back to config.yml jobs, then loads level rewards, boost items, quests and perks. Each file goes
 * through parse(), which records a message starting with the file name in loadErrors when the file
 * is broken. At the end, load() uses those messages to restore job, quest or perk entries from
 * snapshots taken before clearing. validate() adds offline target and reference checks on top of
 * those errors, and reload() and reloadJob() re-run loading for everything or for one job file.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.model.BoostItem;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.Quest;
import com.fenvania.model.StructurePingSettings;
import com.fenvania.util.ConfigMigrator;
import com.fenvania.util.Formula;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;

/**
 * Loads and exposes the whole configuration.
 *
 * <p>config.yml: global values - XP-curve, anti-exploit, leave-penalty,
 * multipliers, sounds, quests, chat, auto-smelt.
 *
 * <p>jobs/&lt;id&gt;.yml: one file per job - actions, rewards, titles. Jobs
 * defined in the {@code jobs} section of config.yml are used only when no job
 * file was loaded.
 *
 * <p>quests.yml and perks.yml are optional; without them the matching
 * sections of config.yml are read instead.
 *
 * <p>Formulas are expression strings parsed once on load ({@link Formula}).
 */
public class ConfigManager {

    /**
     * Money/commands awarded for reaching a level.
     */
    public record LevelReward(double money, List<String> commands) {
    }

    /**
     * Source of the live config.yml, the data folder, the jobs directory and the logger.
     */
    private final FenvaNiaPlugin plugin;

    /**
     * Keyed by lowercased job id. Insertion order follows the position-then-id sort in
     * loadJobFiles, and getJobList copies the values in this order.
     */
    private final Map<String, JobDefinition> jobs = new LinkedHashMap<>();
    /**
     * Outer key is the lowercased job id from level-rewards, inner key the parsed level.
     */
    private final Map<String, Map<Integer, LevelReward>> levelRewards = new HashMap<>();
    /**
     * World name to multiplier; a value that is not a number is stored as 1.0 by
     * readDoubleSection.
     */
    private final Map<String, Double> worldMultipliers = new HashMap<>();
    /**
     * Flattened permission path, such as "fenvania.vip", to multiplier.
     */
    private final Map<String, Double> permissionMultipliers = new HashMap<>();
    /**
     * Flattened permission path to cooldown in seconds; a value that is not a number takes the
     * default cooldown.
     */
    private final Map<String, Long> jobSwitchCooldownPermissions = new HashMap<>();
    /**
     * Filled in the order of the keys under multipliers.items.
     */
    private final List<BoostItem> boostItems = new ArrayList<>();
    /**
     * Keyed by lowercased quest id; insertion order follows the source section.
     */
    private final Map<String, Quest> quests = new LinkedHashMap<>();
    /**
     * Per job, in the order the perks appear in the file.
     */
    private final Map<String, Map<String, PerkDefinition>> perks = new LinkedHashMap<>();
    /**
     * Lowercased job ids listed under multipliers.boost.jobs.
     */
    private final Set<String> boostJobs = new HashSet<>();

    /**
     * Replaced by FeatureSettings.load on every load; null until the first load.
     */
    private FeatureSettings features;
    /**
     * Parsed once per load; callers evaluate the compiled Formula objects.
     */
    private Formula xpCurveFormula;
    private Formula moneyFormula;
    private Formula xpGainFormula;
    private double xpBase;
    private double xpExponent;
    private int maxLevel;
    private boolean prestigeEnabled;
    private int prestigeFromLevel;
    private int prestigeMaxTier;
    private double prestigeBonusPercent;
    private int jobsLimitDefault;
    private long jobSwitchCooldownDefaultSeconds;
    private int antiExploitCooldownSeconds;
    private boolean denyPlayerPlacedBlocks;
    private int playerPlacedTrackLimit;
    private boolean denySpawnerMobs;
    private boolean denyCreative;
    private boolean denyTamedAnimals;
    /**
     * Empty until the first load, so callers never see null before then.
     */
    private List<String> disabledWorlds = List.of();
    /**
     * Clamped to zero or more on load.
     */
    private double payoutMultiplier = 1.0;
    private boolean boostActive;
    private double boostMultiplier;
    /**
     * Unix milliseconds; zero or less means the boost has no end time (see isBoostActive).
     */
    private long boostUntilMillis;
    private double leavePenaltyPercent;
    private boolean leaveKeepArchive;
    private boolean incomeLimitEnabled;
    private long incomeLimitIntervalSeconds;
    private double incomeLimitMax;
    private boolean levelupSoundEnabled;
    /**
     * Kept only until load replaces it with the parsed or fallback sound.
     */
    private Sound levelupSound = Sound.ENTITY_PLAYER_LEVELUP;
    private float levelupSoundVolume;
    private float levelupSoundPitch;
    private boolean questsEnabled;
    private int questsPerDay;
    private int questResetHour;
    private boolean chatEnabled;
    private String chatFormat;
    private boolean exploreEnabled;
    private int exploreMaxStoredChunks;
    private StructurePingSettings structurePing;
    /** Raw → smelted material. */
    private final Map<Material, Material> smeltResults = new EnumMap<>(Material.class);
    /**
     * XP given per auto-smelted item, clamped to zero or more.
     */
    private double smeltXp;
    private double exploreElytraMultiplier;
    private int exploreMaxChunksPerMinute;
    /**
     * Always lowercased on load, for example "DE" becomes "de".
     */
    private String defaultLocale;
    private boolean useClientLocale;

    public ConfigManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Order matters: the scalar defaults such as jobSwitchCooldownDefaultSeconds are read before
     * the permission loop that uses them, and job files are loaded before the legacy fallback and
     * the restore step. Both the fallback and the restore inspect what this call put into jobs and
     * loadErrors.
     */
    public void load() {
        FileConfiguration config = plugin.getConfig();
        // Parsed before anything is cleared, so an invalid formula throws with the previous load
        // still in place.
        xpCurveFormula = Formula.parse(config.getString("xp-curve.formula", "base * level ^ exponent"));
        moneyFormula = Formula.parse(config.getString("formulas.money", "money * multiplier"));
        xpGainFormula = Formula.parse(config.getString("formulas.xp", "xp * multiplier"));

        // Cleared so that errors from an earlier load or reloadJob call cannot trigger restores in
        // this load.
        loadErrors.clear();

        // Snapshots, so that entries from files that fail to parse can be
        // restored at the end.
        Map<String, JobDefinition> previousJobs = new LinkedHashMap<>(jobs);
        // The copies hold the same JobDefinition, Quest and PerkDefinition objects; only the maps
        // are new.
        Map<String, Quest> previousQuests = new LinkedHashMap<>(quests);
        Map<String, Map<String, PerkDefinition>> previousPerks = new LinkedHashMap<>(perks);

        // Level rewards, multipliers, cooldowns, boost items and boost jobs are not snapshotted,
        // so after this point they reflect only the current load.
        jobs.clear();
        levelRewards.clear();
        worldMultipliers.clear();
        permissionMultipliers.clear();
        jobSwitchCooldownPermissions.clear();
        boostItems.clear();
        quests.clear();
        perks.clear();
        boostJobs.clear();

        // With these defaults the curve formula sees base 100 and exponent 1.5.
        xpBase = config.getDouble("xp-curve.xp-base", 100.0);
        xpExponent = config.getDouble("xp-curve.xp-exponent", 1.5);
        // Read before the prestige block because prestige.from-level uses it as its default.
        maxLevel = config.getInt("xp-curve.max-level", 100);

        prestigeEnabled = config.getBoolean("prestige.enabled", true);
        // A negative multiplier is clamped, so -0.5 becomes 0.0.
        payoutMultiplier = Math.max(0.0, config.getDouble("payout-multiplier", 1.0));
        // Defaults to the configured max level.
        prestigeFromLevel = config.getInt("prestige.from-level", maxLevel);
        prestigeMaxTier = config.getInt("prestige.max-tier", 10);
        prestigeBonusPercent = config.getDouble("prestige.bonus-per-tier-percent", 2.0);

        jobsLimitDefault = config.getInt("jobs-limit.default", 1);
        jobSwitchCooldownDefaultSeconds = config.getLong("job-switch-cooldown.default-seconds", 86400L);

        // Cooldown in seconds for the anti-exploit block check; default 10.
        antiExploitCooldownSeconds = config.getInt("anti-exploit.block-cooldown-seconds", 10);
        denyPlayerPlacedBlocks = config.getBoolean("anti-exploit.deny-player-placed-blocks", true);
        playerPlacedTrackLimit = config.getInt("anti-exploit.player-placed-track-limit", 50000);
        denySpawnerMobs = config.getBoolean("anti-exploit.deny-spawner-mobs", true);
        denyCreative = config.getBoolean("anti-exploit.deny-creative", true);
        denyTamedAnimals = config.getBoolean("anti-exploit.deny-tamed-animals", true);
        // Bukkit's getStringList returns an empty list when the key is absent.
        disabledWorlds = config.getStringList("anti-exploit.disabled-worlds");

        leavePenaltyPercent = config.getDouble("leave-penalty.level-loss-percent", 20.0);
        leaveKeepArchive = config.getBoolean("leave-penalty.keep-progress", true);

        incomeLimitEnabled = config.getBoolean("income-limit.enabled", false);
        incomeLimitIntervalSeconds = config.getLong("income-limit.interval-seconds", 3600L);
        incomeLimitMax = config.getDouble("income-limit.max-money", 5000.0);

        levelupSoundEnabled = config.getBoolean("sounds.levelup.enabled", true);
        // parseSound warns and falls back to ENTITY_PLAYER_LEVELUP for an unknown name.
        levelupSound = parseSound(config.getString("sounds.levelup.sound", "ENTITY_PLAYER_LEVELUP"));
        // Read as double and narrowed to float.
        levelupSoundVolume = (float) config.getDouble("sounds.levelup.volume", 1.0);
        levelupSoundPitch = (float) config.getDouble("sounds.levelup.pitch", 1.0);

        questsEnabled = config.getBoolean("quests.enabled", true);
        questsPerDay = config.getInt("quests.per-day", 3);
        // Hour of the quest reset, default 0.
        questResetHour = config.getInt("quests.reset-hour", 0);

        chatEnabled = config.getBoolean("chat.enabled", false);
        chatFormat = config.getString("chat.format", "&8[&6%title%&8] &r%message%");

        exploreEnabled = config.getBoolean("explore.enabled", true);
        exploreMaxStoredChunks = config.getInt("explore.max-stored-chunks", 20000);
        // Clamped to zero or more; the default 0.1 applies when the key is absent.
        exploreElytraMultiplier = Math.max(0.0,
                config.getDouble("explore.elytra-multiplier", 0.1));
        // A negative limit is clamped to 0.
        exploreMaxChunksPerMinute = Math.max(0,
                config.getInt("explore.max-chunks-per-minute", 30));

        // Cleared here rather than with the other maps, next to the only block that fills it.
        smeltResults.clear();
        ConfigurationSection smelt = config.getConfigurationSection("auto-smelt.items");
        if (smelt != null) {
            // Each key names a raw material and its value the result, for example "iron_ore:
            // iron_ingot" maps IRON_ORE to IRON_INGOT. A pair is dropped if either name is missing
            // or unknown, after parseMaterial's warning.
            for (String from : smelt.getKeys(false)) {
                Material in = parseMaterial(from, null, "auto-smelt.items");
                Material out = parseMaterial(smelt.getString(from), null, "auto-smelt.items." + from);
                if (in != null && out != null) {
                    smeltResults.put(in, out);
                }
            }
        }
        // Clamped to zero or more; default 0.7.
        smeltXp = Math.max(0.0, config.getDouble("auto-smelt.xp-per-item", 0.7));

        // The section may be null when structure-ping is absent; StructurePingSettings.load
        // receives it as is.
        structurePing = StructurePingSettings.load(
                config.getConfigurationSection("structure-ping"), plugin.getLogger());

        // Lowercased with Locale.ROOT so the result does not depend on the server's default
        // locale.
        defaultLocale = config.getString("locale.default", "en").toLowerCase(Locale.ROOT);
        useClientLocale = config.getBoolean("locale.use-client-locale", false);

        boostActive = config.getBoolean("multipliers.boost.active", false);
        boostMultiplier = config.getDouble("multipliers.boost.multiplier", 1.0);
        // Together with boostActive, decides expiry in isBoostActive.
        boostUntilMillis = config.getLong("multipliers.boost.until-unix-millis", 0L);
        // Lowercased so lookups by the lowercased job ids used elsewhere match.
        for (String job : config.getStringList("multipliers.boost.jobs")) {
            boostJobs.add(job.toLowerCase(Locale.ROOT));
        }

        // Receives the whole config and the logger.
        features = FeatureSettings.load(config, plugin.getLogger());

        // Bukkit splits keys on '.', so a permission written as "fenvania.vip: 2" arrives as nested
        // sections. flatten joins them back into "fenvania.vip" -> 2.0.
        readDoubleSection(config.getConfigurationSection("multipliers.worlds"), worldMultipliers);
        readDoubleSection(config.getConfigurationSection("multipliers.permissions"), permissionMultipliers);
        // Keys are flattened like the multiplier sections, so "fenvania.fast: 3600" becomes
        // "fenvania.fast" mapped to 3600. A value that is not a number takes the default read on
        // an earlier line.
        for (Map.Entry<String, Object> entry : flatten(config.getConfigurationSection("job-switch-cooldown.permissions")).entrySet()) {
            long seconds = entry.getValue() instanceof Number n ? n.longValue() : jobSwitchCooldownDefaultSeconds;
            jobSwitchCooldownPermissions.put(entry.getKey(), seconds);
        }

        // Each file is parsed on its own, so one broken file does not stop the others from
        // loading.
        loadJobFiles();

        // Legacy setups kept the jobs in config.yml; they are used only if no
        // job file was loaded.
        if (jobs.isEmpty() && config.isConfigurationSection("jobs")) {
            ConfigurationSection jobsSection = config.getConfigurationSection("jobs");
            for (String jobId : jobsSection.getKeys(false)) {
                // Ids are lowercased the same way file names are.
                loadJob(jobId.toLowerCase(Locale.ROOT), jobsSection.getConfigurationSection(jobId));
            }
        }

        // Keyed by whatever job ids appear in level-rewards; they are not checked against the
        // loaded jobs.
        loadLevelRewards(config.getConfigurationSection("level-rewards"));
        loadBoostItems(config.getConfigurationSection("multipliers.items"));
        // If quests.yml exists it fully replaces quests.pool, even when broken: fileSection then
        // returns an empty section, and the restore below brings back the previous quests.
        loadQuests(fileSection("quests.yml", config.getConfigurationSection("quests.pool")));
        // Same rule for perks.yml against perks.jobs.
        loadPerks(fileSection("perks.yml", config.getConfigurationSection("perks.jobs")));

        // Per-file errors: a broken job file keeps its previous definition,
        // a broken shared file keeps its previous quest/perk set entirely.
        for (Map.Entry<String, JobDefinition> old : previousJobs.entrySet()) {
            // A job is restored from the snapshot only if it vanished from this load, its file
            // still exists under the jobs directory, and an error starting with "<id>.yml" was
            // recorded, both matched ignoring case since the id is the lowercased file name. A
            // deleted or disabled job file therefore really removes the job, while a broken one
            // keeps serving its previous definition.
            if (!jobs.containsKey(old.getKey())
                    && jobFile(old.getKey()) != null
                    && loadErrors.stream().anyMatch(e -> e.regionMatches(true, 0, old.getKey() + ".yml", 0, old.getKey().length() + 4))) {
                jobs.put(old.getKey(), old.getValue());
            }
        }
        // Matched case-sensitively, which works because parse prefixes the message with
        // file.getName(), here exactly "quests.yml".
        if (loadErrors.stream().anyMatch(e -> e.startsWith("quests.yml"))) {
            // Everything loaded from the broken file is discarded in favour of the whole previous
            // set.
            quests.clear();
            quests.putAll(previousQuests);
        }
        if (loadErrors.stream().anyMatch(e -> e.startsWith("perks.yml"))) {
            perks.clear();
            perks.putAll(previousPerks);
        }

        // Counts are taken after the restores, so they include restored entries.
        plugin.getLogger().info("Config loaded: " + jobs.size() + " job(s), "
                + quests.size() + " quest template(s).");
    }

    /**
     * Returns the load errors plus problems that don't stop loading but would
     * silently pay nothing: unknown materials, entities or biomes, quests and
     * perks of unknown jobs, and missing perk requirements.
     */
    public List<String> validate() {
        // Starts with a copy, so adding warnings leaves loadErrors unchanged.
        List<String> warnings = new ArrayList<>(loadErrors);
        for (JobDefinition job : jobs.values()) {
            // Checks every reward key of every action type of every loaded job.
            for (Map.Entry<ActionType, Map<String, ActionReward>> actions : job.getAllActions().entrySet()) {
                for (String key : actions.getValue().keySet()) {
                    String problem = checkTarget(actions.getKey(), key);
                    if (problem != null) {
                        warnings.add("job " + job.getId() + " " + actions.getKey() + ": " + problem);
                    }
                }
            }
        }
        for (Quest quest : quests.values()) {
            // A quest whose job was left empty in its source also lands here, because its id is
            // stored as "".
            if (!jobs.containsKey(quest.getJobId())) {
                warnings.add("quest " + quest.getId() + ": unknown job '" + quest.getJobId() + "'");
            }
            // Quest targets are checked with the same rules as job action keys.
            for (String target : quest.getTargets()) {
                String problem = checkTarget(quest.getActionType(), target);
                if (problem != null) {
                    warnings.add("quest " + quest.getId() + ": " + problem);
                }
            }
        }
        for (Map.Entry<String, Map<String, PerkDefinition>> entry : perks.entrySet()) {
            // Perk sections are keyed by lowercased job id, the same form as the jobs map.
            if (!jobs.containsKey(entry.getKey())) {
                warnings.add("perks: unknown job '" + entry.getKey() + "'");
            }
            for (PerkDefinition perk : entry.getValue().values()) {
                // Both perk ids and requires are lowercased on load, so this lookup compares like
                // with like.
                if (perk.requires() != null && !entry.getValue().containsKey(perk.requires())) {
                    warnings.add("perk " + entry.getKey() + "." + perk.id()
                            + ": missing requirement '" + perk.requires() + "'");
                }
            }
        }
        return warnings;
    }

    /**
     * Returns null when the key is acceptable or cannot be checked, otherwise a message. Wildcards
     * pass for any type, and action types not listed in the switch are never checked.
     */
    private String checkTarget(ActionType type, String key) {
        // Uppercased so "stone" is checked as STONE and "any" matches the ANY wildcard.
        String name = key.toUpperCase(Locale.ROOT);
        if (name.equals("*") || name.equals("ANY") || name.equals("ALL")
                || name.equals("DEFAULT") || name.equals("CHUNK")) {
            return null;
        }
        switch (type) {
            case BREAK, TNTBREAK, HARVEST, PLACE, CRAFT, SMELT, BAKE, EAT, COLLECT, BRUSH, STRIPLOGS -> {
                // Tags (#...) and namespaced ids can't be checked offline;
                // everything else must be a material constant.
                if (name.startsWith("#") || name.contains(":")) {
                    return null;
                }
                try {
                    // Called only for its exception; the result is discarded and control leaves
                    // the switch to return null.
                    Material.valueOf(name);
                } catch (IllegalArgumentException e) {
                    return "unknown material '" + key + "'";
                }
            }
            case KILL, BREED, TAME, MILK -> {
                // Namespaced entity ids are accepted unchecked.
                if (name.contains(":")) {
                    return null;
                }
                try {
                    // Same exception-only check as for materials, against the EntityType enum.
                    EntityType.valueOf(name);
                } catch (IllegalArgumentException e) {
                    return "unknown entity '" + key + "'";
                }
            }
            case EXPLORE -> {
                if (name.contains(":")) {
                    return null;
                }
                // Biomes are registry-backed, not an enum; check against the
                // server's biome registry.
                if (Registry.BIOME.get(NamespacedKey.minecraft(key.toLowerCase(Locale.ROOT))) == null) {
                    return "unknown biome '" + key + "'";
                }
            }
            default -> {
            }
        }
        return null;
    }

    /**
     * A missing section adds nothing, because collect ignores null. A value that is not a number,
     * such as "nether: fast", is stored as 1.0.
     */
    private void readDoubleSection(ConfigurationSection section, Map<String, Double> target) {
        for (Map.Entry<String, Object> entry : flatten(section).entrySet()) {
            target.put(entry.getKey(), entry.getValue() instanceof Number n ? n.doubleValue() : 1.0);
        }
    }

    /**
     * Flattens nested sections into dot-separated paths of their leaf values,
     * at any nesting depth.
     */
    private Map<String, Object> flatten(ConfigurationSection section) {
        // LinkedHashMap keeps the file order of the leaves.
        Map<String, Object> flat = new LinkedHashMap<>();
        collect(section, "", flat);
        return flat;
    }

    private void collect(ConfigurationSection section, String prefix, Map<String, Object> target) {
        // Lets callers pass sections that are absent from the config.
        if (section == null) {
            return;
        }
        // getValues(false) returns only direct children; the recursion below handles deeper
        // levels.
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            // Example: section "fenvania" holding "vip: 1.5" under prefix "" gives path "fenvania", then
            // leaf path "fenvania.vip".
            String path = prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey();
            if (entry.getValue() instanceof ConfigurationSection child) {
                collect(child, path, target);
            } else {
                target.put(path, entry.getValue());
            }
        }
    }

    /**
     * Uppercased, so "entity_player_levelup" resolves like the enum constant.
     */
    private Sound parseSound(String name) {
        try {
            return Sound.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Unknown sound '" + name + "', falling back to ENTITY_PLAYER_LEVELUP");
            return Sound.ENTITY_PLAYER_LEVELUP;
        }
    }

    /**
     * Three outcomes: a null name returns the fallback without a warning, a known name returns the
     * material, and an unknown name warns and returns the fallback. Callers that pass a null
     * fallback must skip null results.
     */
    private Material parseMaterial(String name, Material fallback, String context) {
        if (name == null) {
            return fallback;
        }
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Unknown material '" + name + "' in " + context);
            return fallback;
        }
    }

    /** Messages about files that failed to parse, each starting with the file name. */
    private final List<String> loadErrors = new ArrayList<>();

    /**
     * Parses a file, recording broken files instead of failing the whole
     * load. Returns null if the file could not be read or parsed.
     */
    private YamlConfiguration parse(File file) {
        // A fresh instance per file, so no keys from another file can leak in.
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // Only the first line of the parser message is kept.
            String first = String.valueOf(e.getMessage()).split("\n")[0];
            // The message starts with the file name, which is what load() matches on when it
            // decides what to restore.
            String problem = file.getName() + " has a syntax error and was skipped: " + first;
            plugin.getLogger().warning(problem);
            loadErrors.add(problem);
            return null;
        }
        return yaml;
    }

    /**
     * Three outcomes: a missing file returns the config.yml fallback section, a parsed file
     * returns its root, and a broken file returns an empty configuration, so the config.yml
     * fallback is not used either.
     */
    private ConfigurationSection fileSection(String name, ConfigurationSection fallback) {
        File file = new File(plugin.getDataFolder(), name);
        // isFile is also false for a directory of that name, which then counts as missing.
        if (!file.isFile()) {
            return fallback;
        }
        YamlConfiguration yaml = parse(file);
        return yaml != null ? yaml : new YamlConfiguration();
    }

    /**
     * Re-reads a single job file, replacing its definition. If the file is
     * missing or broken, the previous definition is kept and false is returned.
     */
    public boolean reloadJob(String jobId) {
        // Lowercased to match the ids used by loadJobFiles.
        String id = jobId.toLowerCase(Locale.ROOT);
        File file = jobFile(id);
        // Without a file nothing changes and the current definition stays.
        if (file == null) {
            return false;
        }
        // Snapshot of the error count, compared after loading to decide the return value.
        int before = loadErrors.size();
        YamlConfiguration yaml = parse(file);
        if (yaml == null) {
            // The remove below has not run yet, so the previous definition stays in jobs.
            return false;
        }
        // Removed before loading, so a file with enabled: false leaves the job absent, because
        // loadJob returns without putting anything.
        jobs.remove(id);
        loadJob(id, yaml);
        return loadErrors.size() == before;
    }

    /** The job's file, matched ignoring case since the id of "Miner.yml" is "miner"; null if there is none. */
    File jobFile(String id) {
        // Matched ignoring case; if several names differ only by case, the first entry listFiles
        // returns is used.
        File[] found = ConfigMigrator.jobsDir(plugin).listFiles((dir, name) -> name.equalsIgnoreCase(id + ".yml"));
        // listFiles returns null when the jobs directory does not exist, which counts as no file.
        return found != null && found.length > 0 && found[0].isFile() ? found[0] : null;
    }

    private void loadJobFiles() {
        // The suffix check is case-sensitive, so only names ending exactly in ".yml" are read
        // here.
        File[] files = ConfigMigrator.jobsDir(plugin).listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return;
        }
        List<Map.Entry<String, YamlConfiguration>> loaded = new ArrayList<>();
        for (File file : files) {
            // Strips the four characters of ".yml" and lowercases, so "Miner.yml" gives "miner".
            // Two files that differ only by case get the same id, and the later one in sort order
            // overwrites the earlier.
            String id = file.getName().substring(0, file.getName().length() - 4)
                    .toLowerCase(Locale.ROOT);
            YamlConfiguration yaml = parse(file);
            if (yaml != null) {
                loaded.add(Map.entry(id, yaml));
            }
        }
        // Ordered by the "position" key (default 1000), then by id.
        loaded.sort(Comparator.comparingInt((Map.Entry<String, YamlConfiguration> e) ->
                e.getValue().getInt("position", 1000)).thenComparing(Map.Entry::getKey));
        for (Map.Entry<String, YamlConfiguration> entry : loaded) {
            // loadJob inserts into the LinkedHashMap in this sorted order, which fixes the order
            // of getJobs and getJobList.
            loadJob(entry.getKey(), entry.getValue());
        }
    }

    private void loadJob(String jobId, ConfigurationSection section) {
        // A null section or enabled: false returns early, so that job is absent from jobs.
        if (section == null || !section.getBoolean("enabled", true)) {
            return;
        }
        String displayName = section.getString("display-name", jobId);
        String description = section.getString("description", "");
        // A missing or unknown icon becomes PAPER.
        Material icon = parseMaterial(section.getString("icon"), Material.PAPER, "job " + jobId);
        JobDefinition def = new JobDefinition(jobId, displayName, description, icon);
        // Per-job multiplier, clamped to zero or more like the global one.
        def.setPayoutMultiplier(Math.max(0.0, section.getDouble("payout-multiplier", 1.0)));
        def.setPosition(section.getInt("position", 0));
        def.setMcmmoSkill(section.getString("mcmmo-skill"));
        def.setMcmmoXpFactor(section.getDouble("mcmmo-xp-factor", 1.0));
        // Stored lowercase.
        String economy = section.getString("economy");
        def.setEconomyBackend(economy != null ? economy.toLowerCase(Locale.ROOT) : null);

        ConfigurationSection actionsSection = section.getConfigurationSection("actions");
        if (actionsSection != null) {
            // Action keys are matched to ActionType ignoring case; unknown ones are logged and
            // skipped.
            for (String actionKey : actionsSection.getKeys(false)) {
                ActionType type;
                try {
                    type = ActionType.valueOf(actionKey.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Unknown action type '" + actionKey + "' in job " + jobId);
                    continue;
                }
                ConfigurationSection entries = actionsSection.getConfigurationSection(actionKey);
                // An action key whose value is not a section is skipped without a warning.
                if (entries == null) {
                    continue;
                }
                // Entry keys are kept as written; validate checks them with checkTarget.
                for (String entryKey : entries.getKeys(false)) {
                    ConfigurationSection rewardSection = entries.getConfigurationSection(entryKey);
                    if (rewardSection == null) {
                        continue;
                    }
                    // "money-per-level"/"xp-per-level" take precedence over the
                    // plain "money"/"xp" keys.
                    double money = rewardSection.contains("money-per-level")
                            ? rewardSection.getDouble("money-per-level", 0.0)
                            : rewardSection.getDouble("money", 0.0);
                    // Same precedence as money, for example xp-per-level: 0.5 next to xp: 2 gives
                    // 0.5.
                    double xp = rewardSection.contains("xp-per-level")
                            ? rewardSection.getDouble("xp-per-level", 0.0)
                            : rewardSection.getDouble("xp", 0.0);
                    // Both amounts default to 0.0 when neither key is present.
                    def.addAction(type, entryKey, new ActionReward(money, xp));
                }
            }
        }

        ConfigurationSection titleSection = section.getConfigurationSection("titles");
        if (titleSection != null) {
            // Keys must parse as integers; a non-numeric key is logged and skipped.
            for (String levelKey : titleSection.getKeys(false)) {
                ConfigurationSection entry = titleSection.getConfigurationSection(levelKey);
                if (entry == null) {
                    continue;
                }
                try {
                    int level = Integer.parseInt(levelKey);
                    // Each name falls back to the other, so a title with only name: "Miner" gets
                    // "Miner" for both, and one with neither gets "".
                    String shortName = entry.getString("short", entry.getString("name", ""));
                    String fullName = entry.getString("name", shortName);
                    def.addTitle(new JobTitle(level, shortName, fullName));
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid title level '" + levelKey + "' in job " + jobId);
                }
            }
        }

        // A later call with the same id replaces the earlier definition.
        jobs.put(jobId, def);
    }

    private void loadLevelRewards(ConfigurationSection rewardsSection) {
        if (rewardsSection == null) {
            return;
        }
        for (String jobId : rewardsSection.getKeys(false)) {
            // A map is created even if no level parses, so the job still gets an empty reward map.
            Map<Integer, LevelReward> map = new HashMap<>();
            ConfigurationSection jobRewards = rewardsSection.getConfigurationSection(jobId);
            if (jobRewards != null) {
                for (String levelKey : jobRewards.getKeys(false)) {
                    ConfigurationSection rewardSection = jobRewards.getConfigurationSection(levelKey);
                    if (rewardSection == null) {
                        continue;
                    }
                    try {
                        int level = Integer.parseInt(levelKey);
                        map.put(level, new LevelReward(
                                rewardSection.getDouble("money", 0.0),
                                rewardSection.getStringList("commands")
                        ));
                    } catch (NumberFormatException e) {
                        plugin.getLogger().warning("Invalid level in level-rewards." + jobId + ": " + levelKey);
                    }
                }
            }
            // Lowercased here and in getLevelRewards, so lookups ignore case.
            levelRewards.put(jobId.toLowerCase(Locale.ROOT), map);
        }
    }

    private void loadBoostItems(ConfigurationSection section) {
        if (section == null) {
            return;
        }
        // Each key becomes the BoostItem id; entries without a known material are skipped.
        for (String key : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(key);
            if (entry == null) {
                continue;
            }
            Material material = parseMaterial(entry.getString("material"), null, "multipliers.items." + key);
            if (material == null) {
                continue;
            }
            BoostItem.Slot slot;
            try {
                // Slot defaults to ANY and an unknown slot falls back to ANY with a warning.
                slot = BoostItem.Slot.valueOf(entry.getString("slot", "ANY").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown slot in multipliers.items." + key + ", using ANY");
                slot = BoostItem.Slot.ANY;
            }
            // Job ids lowercased like all other job references.
            List<String> jobIds = entry.getStringList("jobs").stream()
                    .map(id -> id.toLowerCase(Locale.ROOT))
                    .toList();
            // Both multipliers default to 1.0; the name and lore filters stay null when their keys
            // are absent.
            boostItems.add(new BoostItem(
                    key,
                    material,
                    entry.getString("name-contains"),
                    entry.getString("lore-contains"),
                    slot,
                    jobIds,
                    entry.getDouble("money-multiplier", 1.0),
                    entry.getDouble("xp-multiplier", 1.0)
            ));
        }
    }

    private void loadQuests(ConfigurationSection section) {
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(key);
            // Disabled or non-section entries are skipped without a warning.
            if (entry == null || !entry.getBoolean("enabled", true)) {
                continue;
            }
            ActionType type;
            try {
                // Action defaults to BREAK when the key is absent.
                type = ActionType.valueOf(entry.getString("action", "BREAK").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown action type in quests.pool." + key);
                continue;
            }
            // min comes from min-amount, else amount, else 32. max comes from max-amount, else the
            // larger of min and amount, and is then raised to at least min. For example amount: 10
            // alone gives 10..10, and min-amount: 20 with max-amount: 5 gives 20..20.
            int min = entry.getInt("min-amount", entry.getInt("amount", 32));
            int max = entry.getInt("max-amount", Math.max(min, entry.getInt("amount", min)));
            // A missing job becomes "", and any period other than "weekly" in any case counts as
            // daily.
            quests.put(key.toLowerCase(Locale.ROOT), new Quest(
                    key.toLowerCase(Locale.ROOT),
                    entry.getString("job", "").toLowerCase(Locale.ROOT),
                    type,
                    entry.getStringList("targets"),
                    entry.getString("display-name", key),
                    parseMaterial(entry.getString("icon"), Material.BOOK, "quests.pool." + key),
                    min,
                    Math.max(min, max),
                    entry.getDouble("reward-money", 0.0),
                    entry.getDouble("reward-xp", 0.0),
                    entry.getStringList("reward-commands"),
                    entry.getInt("required-level", 1),
                    "weekly".equalsIgnoreCase(entry.getString("period", "daily"))
            ));
        }
    }

    /**
     * Job keys and perk keys are lowercased; the per-job maps keep file order.
     */
    private void loadPerks(ConfigurationSection section) {
        if (section == null) {
            return;
        }
        for (String jobKey : section.getKeys(false)) {
            ConfigurationSection jobSection = section.getConfigurationSection(jobKey);
            if (jobSection == null) {
                continue;
            }
            String jobId = jobKey.toLowerCase(Locale.ROOT);
            Map<String, PerkDefinition> jobPerks = new LinkedHashMap<>();
            for (String perkKey : jobSection.getKeys(false)) {
                ConfigurationSection entry = jobSection.getConfigurationSection(perkKey);
                // Disabled or non-section perks are skipped without a warning.
                if (entry == null || !entry.getBoolean("enabled", true)) {
                    continue;
                }
                String context = "perks.jobs." + jobKey + "." + perkKey;
                PerkDefinition.Type type;
                try {
                    // Type defaults to MONEY_BONUS; an unknown type skips the perk.
                    type = PerkDefinition.Type.valueOf(entry.getString("type", "MONEY_BONUS").toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Unknown perk type in " + context);
                    continue;
                }
                List<Material> loot = new ArrayList<>();
                // Unknown loot names are dropped after a warning.
                for (String name : entry.getStringList("loot")) {
                    Material material = parseMaterial(name, null, context + ".loot");
                    if (material != null) {
                        loot.add(material);
                    }
                }
                String id = perkKey.toLowerCase(Locale.ROOT);
                String requires = entry.getString("requires");
                // max-level is raised to at least 1, cost and required-level to at least 0, and
                // the perk's raw values are passed along as well.
                jobPerks.put(id, new PerkDefinition(
                        id,
                        jobId,
                        entry.getString("name", perkKey),
                        entry.getString("description", ""),
                        parseMaterial(entry.getString("icon"), Material.NETHER_STAR, context),
                        type,
                        Math.max(1, entry.getInt("max-level", 1)),
                        Math.max(0, entry.getInt("cost", 1)),
                        entry.getDouble("value-per-level", 0.0),
                        Math.max(0, entry.getInt("required-level", 0)),
                        requires != null ? requires.toLowerCase(Locale.ROOT) : null,
                        entry.getString("permission"),
                        entry.getStringList("commands"),
                        loot,
                        entry.getValues(false)
                ));
            }
            // A job section whose perks are all skipped still stores an empty map.
            perks.put(jobId, jobPerks);
        }
    }

    /** Re-reads config.yml and all job, quest and perk files from disk. */
    public void reload() {
        // Only config.yml is re-read through Bukkit; load() reads the job, quest and perk files
        // itself.
        plugin.reloadConfig();
        try {
            load();
        } catch (Formula.FormulaException e) {
            // Formula.parse failures inside load() surface here and are logged rather than passed
            // to the caller; the previous load stays in place.
            plugin.getLogger().log(Level.SEVERE, "Invalid formula in config.yml", e);
        }
    }

    // --- getters --------------------------------------------------------

    public Map<String, JobDefinition> getJobs() {
        // Returns the live map, so changes by a caller show up here until the next load.
        return jobs;
    }

    public JobDefinition getJob(String id) {
        // Lookup ignores case; a null id gives null.
        return id == null ? null : jobs.get(id.toLowerCase(Locale.ROOT));
    }

    public List<JobDefinition> getJobList() {
        // A new list in job order, detached from later loads.
        return new ArrayList<>(jobs.values());
    }

    public Map<Integer, LevelReward> getLevelRewards(String jobId) {
        // Missing jobs give an empty immutable map.
        return levelRewards.getOrDefault(jobId.toLowerCase(Locale.ROOT), Map.of());
    }

    public Map<String, Double> getWorldMultipliers() {
        return worldMultipliers;
    }

    public Map<String, Double> getPermissionMultipliers() {
        return permissionMultipliers;
    }

    public List<BoostItem> getBoostItems() {
        return boostItems;
    }

    public Map<String, Quest> getQuests() {
        return quests;
    }

    public Quest getQuest(String id) {
        return id == null ? null : quests.get(id.toLowerCase(Locale.ROOT));
    }

    public Map<String, PerkDefinition> getPerks(String jobId) {
        // A null id or unknown job gives an empty immutable map.
        return jobId == null ? Map.of() : perks.getOrDefault(jobId.toLowerCase(Locale.ROOT), Map.of());
    }

    public PerkDefinition getPerk(String jobId, String perkId) {
        // Lowercases the perk id to match the keys stored by loadPerks.
        return getPerks(jobId).get(perkId.toLowerCase(Locale.ROOT));
    }

    public FeatureSettings features() {
        return features;
    }

    public Set<String> getBoostJobs() {
        // Live set of lowercased job ids.
        return boostJobs;
    }

    public Formula getXpCurveFormula() {
        return xpCurveFormula;
    }

    public Formula getMoneyFormula() {
        return moneyFormula;
    }

    public Formula getXpGainFormula() {
        return xpGainFormula;
    }

    public double getPayoutMultiplier() {
        return payoutMultiplier;
    }

    public double getXpBase() {
        return xpBase;
    }

    public double getXpExponent() {
        return xpExponent;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isPrestigeEnabled() {
        return prestigeEnabled;
    }

    public int getPrestigeFromLevel() {
        return prestigeFromLevel;
    }

    public int getPrestigeMaxTier() {
        return prestigeMaxTier;
    }

    public double getPrestigeBonusPercent() {
        return prestigeBonusPercent;
    }

    public int getJobsLimitDefault() {
        return jobsLimitDefault;
    }

    public long getJobSwitchCooldownDefaultSeconds() {
        return jobSwitchCooldownDefaultSeconds;
    }

    public Map<String, Long> getJobSwitchCooldownPermissions() {
        // Live map of flattened permission paths.
        return jobSwitchCooldownPermissions;
    }

    public int getAntiExploitCooldownSeconds() {
        return antiExploitCooldownSeconds;
    }

    public boolean isDenyPlayerPlacedBlocks() {
        return denyPlayerPlacedBlocks;
    }

    public int getPlayerPlacedTrackLimit() {
        return playerPlacedTrackLimit;
    }

    public boolean isDenySpawnerMobs() {
        return denySpawnerMobs;
    }

    public boolean isDenyCreative() {
        return denyCreative;
    }

    public boolean isDenyTamedAnimals() {
        return denyTamedAnimals;
    }

    public List<String> getDisabledWorlds() {
        return disabledWorlds;
    }

    public double getLeavePenaltyPercent() {
        return leavePenaltyPercent;
    }

    public boolean isLeaveKeepArchive() {
        return leaveKeepArchive;
    }

    public boolean isIncomeLimitEnabled() {
        return incomeLimitEnabled;
    }

    public long getIncomeLimitIntervalSeconds() {
        return incomeLimitIntervalSeconds;
    }

    public double getIncomeLimitMax() {
        return incomeLimitMax;
    }

    public boolean isLevelupSoundEnabled() {
        return levelupSoundEnabled;
    }

    public Sound getLevelupSound() {
        return levelupSound;
    }

    public float getLevelupSoundVolume() {
        return levelupSoundVolume;
    }

    public float getLevelupSoundPitch() {
        return levelupSoundPitch;
    }

    public boolean isQuestsEnabled() {
        return questsEnabled;
    }

    public int getQuestsPerDay() {
        return questsPerDay;
    }

    public int getQuestResetHour() {
        return questResetHour;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public String getChatFormat() {
        return chatFormat;
    }

    public boolean isExploreEnabled() {
        return exploreEnabled;
    }

    public Map<Material, Material> getSmeltResults() {
        // Live EnumMap from raw to smelted material.
        return smeltResults;
    }

    public double getSmeltXp() {
        return smeltXp;
    }

    public double getExploreElytraMultiplier() {
        return exploreElytraMultiplier;
    }

    public int getExploreMaxChunksPerMinute() {
        return exploreMaxChunksPerMinute;
    }

    public StructurePingSettings getStructurePing() {
        return structurePing;
    }

    public int getExploreMaxStoredChunks() {
        return exploreMaxStoredChunks;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public boolean isUseClientLocale() {
        return useClientLocale;
    }

    /**
     * An expired boost stops applying even if {@code active: true} is
     * still set.
     */
    public boolean isBoostActive() {
        // A boost with until at or below 0 never expires; for example until 1000 with the clock at
        // 2000 gives false here.
        if (boostActive && boostUntilMillis > 0 && System.currentTimeMillis() > boostUntilMillis) {
            return false;
        }
        return boostActive;
    }

    public double getBoostMultiplier() {
        // Returned whether or not the boost is active; isBoostActive decides that.
        return boostMultiplier;
    }
}
