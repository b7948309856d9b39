// Stand-in for the server's block data (org.bukkit.block.data.BlockData / Ageable), for the console server only.
package console;

import java.util.Locale;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

/** Block data of a type; crops get the Ageable subclass. */
class ConsoleBlockData implements BlockData {
    /** Maximum age of the ageable block types. */
    static final Map<Material, Integer> MAX_AGE = Map.ofEntries(Map.entry(Material.WHEAT, 7), Map.entry(Material.CARROTS, 7),
            Map.entry(Material.POTATOES, 7), Map.entry(Material.BEETROOTS, 3), Map.entry(Material.NETHER_WART, 3),
            Map.entry(Material.TORCHFLOWER_CROP, 1), Map.entry(Material.PITCHER_CROP, 4), Map.entry(Material.COCOA, 2),
            Map.entry(Material.SWEET_BERRY_BUSH, 3), Map.entry(Material.MELON_STEM, 7), Map.entry(Material.PUMPKIN_STEM, 7),
            Map.entry(Material.SUGAR_CANE, 15), Map.entry(Material.CACTUS, 15), Map.entry(Material.KELP, 25));
    final Material material;

    ConsoleBlockData(Material material) { this.material = material; }

    /** Data for a type; ageable types start at the given age (clamped to their maximum). */
    static ConsoleBlockData of(Material material, int age) {
        Integer max = MAX_AGE.get(material);
        return max == null ? new ConsoleBlockData(material) : new Age(material, Math.min(age, max), max);
    }

    @Override
    public Material getMaterial() { return material; }

    @Override
    public String getAsString() { return "minecraft:" + material.name().toLowerCase(Locale.ROOT); }

    @Override
    public ConsoleBlockData clone() { return new ConsoleBlockData(material); }

    /** Ageable block data. */
    static final class Age extends ConsoleBlockData implements Ageable {
        private int age;
        private final int max;

        Age(Material material, int age, int max) {
            super(material);
            this.age = age;
            this.max = max;
        }

        @Override
        public int getAge() { return age; }

        @Override
        public void setAge(int age) {
            if (age < 0 || age > max) throw new IllegalArgumentException("age must be between 0 and " + max);
            this.age = age;
        }

        @Override
        public int getMaximumAge() { return max; }

        @Override
        public String getAsString() { return super.getAsString() + "[age=" + age + "]"; }

        @Override
        public Age clone() { return new Age(material, age, max); }
    }
}
