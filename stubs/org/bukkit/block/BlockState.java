// Stand-in for the Bukkit server API (org.bukkit.block.BlockState), for the console server only.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A captured copy of a block's type and data. */
public interface BlockState {
    Block getBlock();

    Material getType();

    BlockData getBlockData();

    World getWorld();

    Location getLocation();

    boolean update();
}
