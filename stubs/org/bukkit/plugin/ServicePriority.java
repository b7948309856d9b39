// Stand-in for the Bukkit server API (org.bukkit.plugin.ServicePriority), for the console server only.
package org.bukkit.plugin;

/** Order of service providers; the highest wins. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
