package com.fenvania.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Settings of the optional features, read from config.yml in one pass: perks, the silk-touch and
 * spawner rules of anti-exploit, the daily money cap, contests, the Discord webhook, the update
 * check and WorldGuard regions.
 */
public record FeatureSettings(Perks perks, AntiExploit antiExploit, DailyLimit dailyLimit, Contest contest,
                              Discord discord, UpdateCheck updateChecker, WorldGuard worldGuard) {

    /** What a contest counts. */
    public enum ContestMetric {
        MONEY,
        XP,
        ACTIONS
    }

    /** Skill points: earned per level and as a flat bonus per prestige. */
    public record Perks(boolean enabled, int pointsPerLevel, int pointsPerPrestige) {
    }

    /** Protected blocks are upper-case material names. */
    public record AntiExploit(boolean silkTouchPays, Set<String> silkTouchProtected, double spawnerMobMultiplier) {

        public boolean isSilkTouchProtected(String blockName) {
            return silkTouchProtected.contains(blockName.toUpperCase(Locale.ROOT));
        }
    }

    /** Money cap per job and day; permission factors raise it. */
    public record DailyLimit(boolean enabled, double defaultCap, Map<String, Double> jobCaps,
                             Map<String, Double> permissionFactors) {
    }

    /** rewards: money for place 1, 2, ... */
    public record Contest(ContestMetric metric, List<Double> rewards) {
    }

    /** An empty URL switches the webhook off. */
    public record Discord(String webhookUrl) {
    }

    public record UpdateCheck(boolean enabled, String url) {
    }

    /** Region ids (lower case) in which jobs pay nothing. */
    public record WorldGuard(List<String> deniedRegions) {
    }

    public static FeatureSettings load(ConfigurationSection config, Logger logger) {
        Perks perks = new Perks(
                config.getBoolean("perks.enabled", true),
                Math.max(0, config.getInt("perks.points-per-level", 1)),
                Math.max(0, config.getInt("perks.points-per-prestige", 5)));

        Set<String> protectedBlocks = new HashSet<>();
        for (String name : config.getStringList("anti-exploit.silk-touch-protected")) {
            protectedBlocks.add(name.toUpperCase(Locale.ROOT));
        }
        // Without an explicit multiplier, deny-spawner-mobs decides between nothing and full pay.
        double spawnerDefault = config.getBoolean("anti-exploit.deny-spawner-mobs", true) ? 0.0 : 1.0;
        AntiExploit antiExploit = new AntiExploit(
                config.getBoolean("anti-exploit.silk-touch-pays", false),
                Set.copyOf(protectedBlocks),
                config.getDouble("anti-exploit.spawner-mob-multiplier", spawnerDefault));

        DailyLimit dailyLimit = new DailyLimit(
                config.getBoolean("daily-limit.enabled", false),
                Math.max(0.0, config.getDouble("daily-limit.default-cap", 10000.0)),
                numbers(config.getConfigurationSection("daily-limit.jobs"), true),
                numbers(config.getConfigurationSection("daily-limit.permissions"), false));

        ContestMetric metric;
        String metricName = config.getString("contest.metric", "MONEY");
        try {
            metric = ContestMetric.valueOf(metricName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            logger.warning("Unknown contest.metric '" + metricName + "', using MONEY");
            metric = ContestMetric.MONEY;
        }
        List<Double> rewards = new ArrayList<>();
        for (Object reward : config.getList("contest.rewards", List.of())) {
            if (reward instanceof Number number) {
                rewards.add(number.doubleValue());
            }
        }
        List<String> regions = new ArrayList<>();
        for (String region : config.getStringList("worldguard.denied-regions")) {
            regions.add(region.toLowerCase(Locale.ROOT));
        }
        return new FeatureSettings(perks, antiExploit, dailyLimit,
                new Contest(metric, List.copyOf(rewards)),
                new Discord(config.getString("discord.webhook-url", "")),
                new UpdateCheck(config.getBoolean("update-checker.enabled", false),
                        config.getString("update-checker.url", "")),
                new WorldGuard(List.copyOf(regions)));
    }

    /**
     * Numeric leaves by full path, so permission keys with dots (nested sections in YAML) are
     * joined back together. Non-numeric leaves are skipped.
     */
    private static Map<String, Double> numbers(ConfigurationSection section, boolean lowerKeys) {
        Map<String, Double> result = new LinkedHashMap<>();
        if (section == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : section.getValues(true).entrySet()) {
            if (entry.getValue() instanceof Number number) {
                String key = lowerKeys ? entry.getKey().toLowerCase(Locale.ROOT) : entry.getKey();
                result.put(key, number.doubleValue());
            }
        }
        return result;
    }
}
