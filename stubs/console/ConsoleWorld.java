// Stand-in for the server's world (org.bukkit.World), for the console server only.
package console;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StructureSearchResult;

/** A flat world (stone below y 60, dirt, grass at y 63, air above) whose changed blocks are kept in a map. */
final class ConsoleWorld implements World {
    private final String name;
    private final UUID uid;
    private final Map<String, ConsoleBlockData> blocks = new ConcurrentHashMap<>();
    private final Map<String, Biome> biomes = new ConcurrentHashMap<>();
    /** Text of the signs, by block position. */
    final Map<String, String[]> signLines = new ConcurrentHashMap<>();

    ConsoleWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes());
    }

    ConsoleBlockData getData(int x, int y, int z) {
        ConsoleBlockData data = blocks.get(x + "," + y + "," + z);
        if (data != null) return data;
        return new ConsoleBlockData(y < 60 ? Material.STONE : y < 63 ? Material.DIRT : y == 63 ? Material.GRASS_BLOCK : Material.AIR);
    }

    void setData(int x, int y, int z, ConsoleBlockData data) { blocks.put(x + "," + y + "," + z, data); }

    Biome getBiome(int x, int y, int z) { return biomes.getOrDefault(x + "," + z, Biome.PLAINS); }

    void setBiome(int x, int z, Biome biome) { biomes.put(x + "," + z, biome); }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUID() { return uid; }

    /**
     * Every chunk counts as loaded here, unlike Bukkit, which reports whether the chunk is
     * actually in memory.
     */
    @Override
    public boolean isChunkLoaded(int x, int z) { return true; }

    @Override
    public Block getBlockAt(int x, int y, int z) { return new ConsoleBlock(this, x, y, z); }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        ConsoleEntity.DroppedItem dropped = new ConsoleEntity.DroppedItem(location, item);
        dropped.spawn();
        return dropped;
    }

    /** Each structure type stands at one fixed place, derived from its key, up to 4000 blocks from 0,0. */
    @Override
    public StructureSearchResult locateNearestStructure(Location origin, Structure structure, int radius, boolean findUnexplored) {
        // No world is searched here, unlike Bukkit: the place comes from the key's hash, so its
        // coordinates may be negative, and findUnexplored is ignored.
        int hash = structure.getKey().hashCode();
        Location at = new Location(this, (hash % 4000), 64, ((hash / 4000) % 4000));
        double dx = at.getX() - origin.getX();
        double dz = at.getZ() - origin.getZ();
        if (Math.sqrt(dx * dx + dz * dz) > radius * 16.0) return null;
        return new StructureSearchResult() {
            @Override
            public Structure getStructure() { return structure; }

            @Override
            public Location getLocation() { return at.clone(); }
        };
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        ConsoleEntity entity;
        // Only experience orbs and items can be spawned here, and any other class throws, unlike
        // Bukkit.
        if (clazz == ExperienceOrb.class) entity = new ConsoleEntity.Orb(location);
        else if (clazz == Item.class) entity = new ConsoleEntity.DroppedItem(location, new ItemStack(Material.STONE));
        else throw new UnsupportedOperationException("Cannot spawn " + clazz.getSimpleName() + " on the console server");
        T cast = clazz.cast(entity);
        if (function != null) function.accept(cast);
        entity.spawn();
        return cast;
    }
}
