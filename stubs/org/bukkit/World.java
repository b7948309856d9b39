// Stand-in for the Bukkit server API (org.bukkit.World), for the console server only.
package org.bukkit;

import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StructureSearchResult;

/** A world of blocks and entities. */
public interface World {
    String getName();

    UUID getUID();

    boolean isChunkLoaded(int x, int z);

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Item dropItemNaturally(Location location, ItemStack item);

    /** The nearest structure of a type within radius chunks, or null. */
    StructureSearchResult locateNearestStructure(Location origin, Structure structure, int radius, boolean findUnexplored);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
}
