// Stand-in for the Bukkit server API (org.bukkit.Keyed), for the console server only.
package org.bukkit;

/** Something named by a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
