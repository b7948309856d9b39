/*
 * Holds the immutable definition of one job perk: its identity, display data, effect type, level
 * cap, cost, per-level value, unlock requirements and free-form options. The typed option
 * accessors read the options map and fall back to a default, and valueAt scales the per-level
 * value by a clamped level.
 */
package com.fenvania.model;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;

public record PerkDefinition(
        String id,
        String jobId,
        String name,
        String description,
        Material icon,
        Type type,
        int maxLevel,
        int cost,
        double valuePerLevel,
        int requiredLevel,
        String requires,
        String permission,
        List<String> commands,
        List<Material> loot,
        Map<String, Object> options
) {

    public enum Type {
        MONEY_BONUS,
        XP_BONUS,
        DOUBLE_DROP,
        AUTO_REPLANT,
        RARE_CATCH,
        PERMISSION,
        COMMAND,
        STRUCTURE_PING,
        AUTO_SMELT,
        PASSIVE_EFFECT,
        MAGNET,
        VEIN_MINER,
        ABILITY,
        CHANCE_BONUS
    }

    /**
     * Any non-null value is turned into text, so a numeric option comes back as its string form.
     */
    public String option(String key, String fallback) {
        Object value = options.get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    /**
     * A value of another type, such as a numeric string, yields the fallback.
     */
    public double option(String key, double fallback) {
        return options.get(key) instanceof Number number ? number.doubleValue() : fallback;
    }

    public boolean option(String key, boolean fallback) {
        return options.get(key) instanceof Boolean flag ? flag : fallback;
    }

    public String optionUpper(String key, String fallback) {
        return option(key, fallback).toUpperCase(Locale.ROOT);
    }

    /**
     * The level is clamped to 0..maxLevel, so with valuePerLevel 0.05 and maxLevel 5, level 7
     * gives 0.25 and level -1 gives 0.
     */
    public double valueAt(int level) {
        return valuePerLevel * Math.max(0, Math.min(level, maxLevel));
    }
}
