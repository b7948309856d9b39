// Stand-in for the Bukkit server API (org.bukkit.inventory.InventoryHolder), for the console server only.
package org.bukkit.inventory;

/** Something that owns an inventory. */
public interface InventoryHolder {
    Inventory getInventory();
}
