// Stand-in for the Bukkit server API (org.bukkit.inventory.EquipmentSlot), for the console server only.
package org.bukkit.inventory;

/** Slots an entity holds or wears items in. */
public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
