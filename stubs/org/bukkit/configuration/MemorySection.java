// Stand-in for the Bukkit server API (org.bukkit.configuration.MemorySection), for the console server only.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Section kept in a linked map; dotted paths walk into child sections. Missing values fall back to the root's defaults. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemoryConfiguration root;
    private final String path;
    private final String name;

    protected MemorySection() {
        this.root = (MemoryConfiguration) this;
        this.path = "";
        this.name = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.name = name;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    @Override
    public String getCurrentPath() { return path; }

    @Override
    public String getName() { return name; }

    /** The same path in the root's defaults, or null. */
    private ConfigurationSection defaultSection() {
        MemoryConfiguration defaults = root.getDefaults();
        if (defaults == null || defaults == this) return null;
        return path.isEmpty() ? defaults : defaults.getConfigurationSection(path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection def = defaultSection();
        if (def != null && root.options().copyDefaults()) keys.addAll(def.getKeys(deep));
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection child) {
                for (String k : child.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) values.put(key, get(key));
        return values;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    /**
     * This stub always checks only this section's own values; Bukkit's isSet, when
     * root.options().copyDefaults() is on, checks contains(path) instead, so values from the
     * defaults count as set there.
     */
    @Override
    public boolean isSet(String path) { return get(path, null) != null; }

    @Override
    public Object get(String path) {
        ConfigurationSection def = defaultSection();
        return get(path, def == null ? null : def.get(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        // Paths are split on a fixed '.' throughout this stub, unlike Bukkit, where
        // root.options().pathSeparator() can change the separator.
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) return;
                child = createSection(head);
            }
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            fill(createSection(path), m);
        } else {
            map.put(path, value);
        }
    }

    /** Copies a plain (e.g. parsed YAML) map into a section, turning nested maps into sections. */
    protected static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m) fill(section.createSection(key), m);
            else section.set(key, e.getValue());
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
            if (child == null || get(path.substring(0, dot), null) == null) child = createSection(path.substring(0, dot));
            return child.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public boolean isString(String path) { return get(path) instanceof String; }

    @Override
    public int getInt(String path) { return getInt(path, 0); }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean isInt(String path) { return get(path) instanceof Integer; }

    @Override
    public boolean getBoolean(String path) { return getBoolean(path, false); }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    @Override
    public boolean isBoolean(String path) { return get(path) instanceof Boolean; }

    @Override
    public double getDouble(String path) { return getDouble(path, 0); }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean isDouble(String path) { return get(path) instanceof Double; }

    @Override
    public long getLong(String path) { return getLong(path, 0); }

    @Override
    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public List<?> getList(String path) { return getList(path, null); }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> list ? list : def;
    }

    @Override
    public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(o.toString());
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) result.add(m);
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    /** Plain nested maps of this section (sections become maps), for dumping. */
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            plain.put(e.getKey(), e.getValue() instanceof MemorySection s ? s.toPlainMap() : e.getValue());
        }
        return plain;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }
}
