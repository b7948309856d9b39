// Stand-in for the Bukkit server API (org.bukkit.NamespacedKey), for the console server only.
package org.bukkit;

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

    /** Parses "namespace:key" or "key" (namespace minecraft); null if the text is not a valid key. */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) return null;
        String[] parts = string.split(":", -1);
        if (parts.length > 2) return null;
        String namespace = parts.length == 2 ? (parts[0].isEmpty() ? "minecraft" : parts[0]) : "minecraft";
        String key = parts[parts.length - 1];
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) return null;
        return new NamespacedKey(namespace, key);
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
