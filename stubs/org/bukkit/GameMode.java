// Stand-in for the Bukkit server API (org.bukkit.GameMode), for the console server only.
package org.bukkit;

/** Player game modes. */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
