// Stand-in for the Bukkit server API (org.bukkit.generator.structure.Structure), for the console server only (an enum of the constants here).
package org.bukkit.generator.structure;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Generated structures of the world. */
public enum Structure implements Keyed {
    ANCIENT_CITY, BASTION_REMNANT, BURIED_TREASURE, DESERT_PYRAMID, END_CITY, FORTRESS, IGLOO, JUNGLE_PYRAMID, MANSION,
    MINESHAFT, MONUMENT, OCEAN_RUIN_COLD, OCEAN_RUIN_WARM, PILLAGER_OUTPOST, RUINED_PORTAL, SHIPWRECK, STRONGHOLD, SWAMP_HUT,
    TRAIL_RUINS, TRIAL_CHAMBERS, VILLAGE_DESERT, VILLAGE_PLAINS, VILLAGE_SAVANNA, VILLAGE_SNOWY, VILLAGE_TAIGA;

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
