// Stand-in for the server's blocks (org.bukkit.block.Block / BlockState), for the console server only.
package console;

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;

/** A block position of a console world; type and data live in the world's map. */
final class ConsoleBlock extends MetaHolder implements Block {
    private final ConsoleWorld world;
    private final int x;
    private final int y;
    private final int z;

    ConsoleBlock(ConsoleWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() { return getBlockData().getMaterial(); }

    @Override
    public void setType(Material type) { world.setData(x, y, z, ConsoleBlockData.of(type, 0)); }

    @Override
    public BlockData getBlockData() { return world.getData(x, y, z).clone(); }

    @Override
    public void setBlockData(BlockData data) { world.setData(x, y, z, (ConsoleBlockData) data.clone()); }

    @Override
    public BlockState getState() {
        // Only sign types get their own state here, while Bukkit also gives chests, furnaces and
        // other tile blocks typed states.
        if (getType().name().endsWith("_SIGN")) {
            return new SignState(this, getBlockData(), world.signLines.getOrDefault(key(), new String[]{"", "", "", ""}).clone());
        }
        return new State(this, getBlockData());
    }

    private String key() { return x + "," + y + "," + z; }

    @Override
    public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }

    @Override
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    @Override
    public World getWorld() { return world; }

    @Override
    public int getX() { return x; }

    @Override
    public int getY() { return y; }

    @Override
    public int getZ() { return z; }

    @Override
    public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public Biome getBiome() { return world.getBiome(x, y, z); }

    @Override
    public boolean isEmpty() { return getType().isAir(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConsoleBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override
    public String toString() { return getType() + "@" + world.getName() + ":" + x + "," + y + "," + z; }

    /** A captured copy of a block's data. */
    record State(ConsoleBlock block, BlockData data) implements BlockState {
        @Override
        public ConsoleBlock getBlock() { return block; }

        @Override
        public Material getType() { return data.getMaterial(); }

        @Override
        public BlockData getBlockData() { return data.clone(); }

        @Override
        public World getWorld() { return block.world; }

        @Override
        public Location getLocation() { return block.getLocation(); }

        @Override
        public boolean update() {
            // Always writes and returns true, unlike Bukkit's update(), which returns false
            // without writing once the block's type has changed since capture.
            block.setBlockData(data);
            return true;
        }
    }

    /** A captured sign; update() stores its lines and prints them when they changed. */
    record SignState(ConsoleBlock block, BlockData data, String[] lines) implements Sign {
        @Override
        public ConsoleBlock getBlock() { return block; }

        @Override
        public Material getType() { return data.getMaterial(); }

        @Override
        public BlockData getBlockData() { return data.clone(); }

        @Override
        public World getWorld() { return block.world; }

        @Override
        public Location getLocation() { return block.getLocation(); }

        @Override
        public String[] getLines() { return lines.clone(); }

        @Override
        public String getLine(int index) { return lines[index]; }

        @Override
        public void setLine(int index, String line) { lines[index] = line == null ? "" : line; }

        @Override
        public boolean update() {
            block.setBlockData(data);
            String[] old = block.world.signLines.put(block.key(), lines.clone());
            if (old == null || !java.util.Arrays.equals(old, lines)) {
                // Prints changed lines to the console, which Bukkit never does, and like
                // State.update it always writes and returns true.
                System.out.println("[world] sign at " + block.key().replace(',', ' ') + ": " + String.join(" | ", lines));
            }
            return true;
        }
    }
}
