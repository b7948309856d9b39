// Stand-in for the Bukkit server API (org.bukkit.event.inventory.InventoryType), for the console server only.
package org.bukkit.event.inventory;

/** Kinds of inventory. */
public enum InventoryType {
    CHEST, PLAYER, CRAFTING;

    /** Kind of slot within a view. */
    public enum SlotType { CONTAINER, QUICKBAR, ARMOR, OUTSIDE }
}
