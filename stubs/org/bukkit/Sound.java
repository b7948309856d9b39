// Stand-in for the Bukkit server API (org.bukkit.Sound), for the console server only.
package org.bukkit;

/** Sounds the game can play. */
public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK, BLOCK_NOTE_BLOCK_PLING, UI_TOAST_CHALLENGE_COMPLETE
}
