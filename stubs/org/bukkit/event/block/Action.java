// Stand-in for the Bukkit server API (org.bukkit.event.block.Action), for the console server only.
package org.bukkit.event.block;

/** Kind of player interaction. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL
}
