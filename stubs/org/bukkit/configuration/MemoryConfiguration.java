// Stand-in for the Bukkit server API (org.bukkit.configuration.MemoryConfiguration), for the console server only.
package org.bukkit.configuration;

import java.util.Map;

/** Root section with an optional defaults tree. */
public class MemoryConfiguration extends MemorySection {
    private MemoryConfiguration defaults;
    private MemoryConfigurationOptions options;

    public MemoryConfiguration() {
        super();
    }

    public void setDefaults(MemoryConfiguration defaults) { this.defaults = defaults; }

    public MemoryConfiguration getDefaults() { return defaults; }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new MemoryConfiguration();
        defaults.set(path, value);
    }

    public void addDefaults(Map<String, Object> values) {
        values.forEach(this::addDefault);
    }

    public MemoryConfigurationOptions options() {
        if (options == null) options = new MemoryConfigurationOptions();
        return options;
    }

    /** Options of a configuration (only copyDefaults is kept). */
    public static class MemoryConfigurationOptions {
        private boolean copyDefaults;

        public boolean copyDefaults() { return copyDefaults; }

        public MemoryConfigurationOptions copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
