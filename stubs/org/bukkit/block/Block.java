// Stand-in for the Bukkit server API (org.bukkit.block.Block), for the console server only.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

/** A block at a fixed position in a world. */
public interface Block extends Metadatable {
    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    BlockState getState();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Biome getBiome();

    boolean isEmpty();
}
