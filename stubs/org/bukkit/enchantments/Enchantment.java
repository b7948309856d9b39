// Stand-in for the Bukkit server API (org.bukkit.enchantments.Enchantment), for the console server only. (an enum of the constants here)
package org.bukkit.enchantments;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Kinds of enchantment. */
public enum Enchantment implements Keyed {
    PROTECTION, FIRE_PROTECTION, FEATHER_FALLING, BLAST_PROTECTION, PROJECTILE_PROTECTION, RESPIRATION, AQUA_AFFINITY, THORNS,
    DEPTH_STRIDER, FROST_WALKER, SHARPNESS, SMITE, BANE_OF_ARTHROPODS, KNOCKBACK, FIRE_ASPECT, LOOTING, SWEEPING_EDGE,
    EFFICIENCY, SILK_TOUCH, UNBREAKING, FORTUNE, POWER, PUNCH, FLAME, INFINITY, LUCK_OF_THE_SEA, LURE, LOYALTY, IMPALING,
    RIPTIDE, CHANNELING, MULTISHOT, QUICK_CHARGE, PIERCING, MENDING, BINDING_CURSE, VANISHING_CURSE, SOUL_SPEED, SWIFT_SNEAK;

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
