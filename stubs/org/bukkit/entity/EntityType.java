// Stand-in for the Bukkit server API (org.bukkit.entity.EntityType), for the console server only. (a subset of the constants)
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Kinds of entity. */
public enum EntityType implements Keyed {
    /**
     * Only part of Bukkit's constants exist, so ordinal() and values() differ from the real enum.
     */
    PLAYER, ITEM, EXPERIENCE_ORB, ARMOR_STAND, ZOMBIE, ZOMBIE_VILLAGER, HUSK, DROWNED, SKELETON, STRAY, BOGGED, WITHER_SKELETON,
    CREEPER, SPIDER, CAVE_SPIDER, ENDERMAN, WITCH, SLIME, MAGMA_CUBE, BLAZE, GHAST, PHANTOM, SILVERFISH, ENDERMITE, GUARDIAN,
    ELDER_GUARDIAN, SHULKER, VEX, VINDICATOR, EVOKER, PILLAGER, RAVAGER, PIGLIN, PIGLIN_BRUTE, ZOMBIFIED_PIGLIN, HOGLIN, ZOGLIN,
    BREEZE, WARDEN, WITHER, ENDER_DRAGON, COW, MOOSHROOM, PIG, SHEEP, CHICKEN, RABBIT, HORSE, DONKEY, MULE, LLAMA, CAMEL, GOAT,
    WOLF, CAT, OCELOT, FOX, PARROT, TURTLE, PANDA, POLAR_BEAR, BEE, AXOLOTL, FROG, SNIFFER, ARMADILLO, STRIDER, SQUID, GLOW_SQUID,
    DOLPHIN, COD, SALMON, TROPICAL_FISH, PUFFERFISH, BAT, VILLAGER, WANDERING_TRADER, IRON_GOLEM, SNOW_GOLEM, ALLAY;

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
