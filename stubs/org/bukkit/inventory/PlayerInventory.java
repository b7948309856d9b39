// Stand-in for the Bukkit server API (org.bukkit.inventory.PlayerInventory), for the console server only.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** A player's own inventory: 36 storage slots, armour and off hand. */
public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
