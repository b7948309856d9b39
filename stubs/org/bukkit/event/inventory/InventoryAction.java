// Stand-in for the Bukkit server API (org.bukkit.event.inventory.InventoryAction), for the console server only.
package org.bukkit.event.inventory;

/** What a click does to the items. */
public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF, PLACE_ALL, MOVE_TO_OTHER_INVENTORY, UNKNOWN
}
