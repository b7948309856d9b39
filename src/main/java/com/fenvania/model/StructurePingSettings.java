package com.fenvania.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Settings of "/jobs ping": the search radius in chunks, the cooldown between pings, whether only
 * unexplored structures count, and the pingable structures (id -> namespaced structure key).
 */
public record StructurePingSettings(boolean enabled, int radius, long cooldownSeconds, boolean unexploredOnly,
                                    Map<String, String> structures) {

    /** A missing section gives enabled settings without structures. */
    public static StructurePingSettings load(ConfigurationSection section, Logger logger) {
        Map<String, String> structures = new LinkedHashMap<>();
        if (section == null) {
            return new StructurePingSettings(true, 100, 300L, false, Collections.unmodifiableMap(structures));
        }
        ConfigurationSection list = section.getConfigurationSection("structures");
        if (list != null) {
            for (String id : list.getKeys(false)) {
                String key = String.valueOf(list.getString(id, id)).toLowerCase(Locale.ROOT);
                // A bare name such as "village_plains" means the minecraft namespace.
                if (!key.contains(":")) {
                    key = "minecraft:" + key;
                }
                if (!key.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
                    logger.warning("Invalid structure key '" + key + "' in structure-ping.structures." + id);
                    continue;
                }
                structures.put(id.toLowerCase(Locale.ROOT), key);
            }
        }
        return new StructurePingSettings(
                section.getBoolean("enabled", true),
                Math.max(1, section.getInt("radius-chunks", 100)),
                Math.max(0L, section.getLong("cooldown-seconds", 300L)),
                section.getBoolean("unexplored-only", false),
                Collections.unmodifiableMap(structures));
    }
}
