// Stand-in for the Bukkit server API (org.bukkit.GameMode), only the members FenvaNia calls.
package org.bukkit;

/** Player game modes. */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
