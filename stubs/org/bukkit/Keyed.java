// Stand-in for the Bukkit server API (org.bukkit.Keyed), only the members FenvaNia calls.
package org.bukkit;

/** Something named by a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
