// Stand-in for the Bukkit server API (org.bukkit.block.data.BlockData), for the console server only.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The data (properties) of a block. */
public interface BlockData extends Cloneable {
    Material getMaterial();

    String getAsString();

    BlockData clone();
}
