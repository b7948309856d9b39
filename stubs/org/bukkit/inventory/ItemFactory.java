// Stand-in for the Bukkit server API (org.bukkit.inventory.ItemFactory), for the console server only.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Creates item meta for item types. */
public interface ItemFactory {
    ItemMeta getItemMeta(Material material);
}
