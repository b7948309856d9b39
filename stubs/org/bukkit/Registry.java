// Stand-in for the Bukkit server API (org.bukkit.Registry), for the console server only.
package org.bukkit;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.bukkit.block.Biome;
import org.bukkit.generator.structure.Structure;
import org.bukkit.potion.PotionEffectType;

/** Lookup of keyed game objects by key. */
public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Biome> BIOME = of(Biome.values());
    Registry<PotionEffectType> EFFECT = of(PotionEffectType.values());
    Registry<Structure> STRUCTURE = of(Structure.values());

    T get(NamespacedKey key);

    @SafeVarargs
    private static <T extends Keyed> Registry<T> of(T... values) {
        List<T> list = Arrays.asList(values);
        return new Registry<>() {
            @Override
            public T get(NamespacedKey key) {
                return list.stream().filter(v -> v.getKey().equals(key)).findFirst().orElse(null);
            }

            @Override
            public Iterator<T> iterator() { return list.iterator(); }
        };
    }
}
