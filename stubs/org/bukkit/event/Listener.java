// Stand-in for the Bukkit server API (org.bukkit.event.Listener), for the console server only.
package org.bukkit.event;

/** Marker for classes holding @EventHandler methods. */
public interface Listener {
}
