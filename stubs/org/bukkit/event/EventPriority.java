// Stand-in for the Bukkit server API (org.bukkit.event.EventPriority), for the console server only.
package org.bukkit.event;

/** Order in which handlers run, LOWEST first. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
