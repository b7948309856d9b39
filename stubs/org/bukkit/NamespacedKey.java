// Stand-in for the Bukkit server API (org.bukkit.NamespacedKey), only the members FenvaNia calls.
package org.bukkit;

import java.util.Locale;

/** A "namespace:key" identifier. */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /** Key built from an enum-style constant name, e.g. ENTITY_PLAYER_LEVELUP becomes minecraft:entity_player_levelup. */
    static NamespacedKey of(Enum<?> constant) {
        return minecraft(constant.name().toLowerCase(Locale.ROOT));
    }

    public String getNamespace() { return namespace; }

    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
