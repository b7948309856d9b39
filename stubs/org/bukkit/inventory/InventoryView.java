// Stand-in for the Bukkit server API (org.bukkit.inventory.InventoryView), for the console server only.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** What a player sees while an inventory is open: the top inventory above their own. */
public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    String getTitle();

    /** The inventory a raw slot of this view belongs to, or null outside both. */
    Inventory getInventory(int rawSlot);

    /** The slot inside its own inventory of a raw slot of this view. */
    int convertSlot(int rawSlot);

    void close();
}
