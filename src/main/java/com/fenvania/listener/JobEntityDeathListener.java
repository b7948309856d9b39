/*
 * Pays the KILL action when a player kills a mob and scales the payout for mobs that came from
 * spawners. Where Entity has a public fromMobSpawner method, found once by reflection, that flag
 * is read directly; otherwise onSpawn tags spawner-spawned creatures with metadata, which onDeath
 * reads back. Tamed animals can be excluded by config, and a paid kill also rolls KILL loot at the
 * mob.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;

/** Pays for killing mobs.
 *  Spawner-born mobs pay by the spawner multiplier (or nothing); without Paper they are tagged at spawn. */
public class JobEntityDeathListener implements Listener {

    /**
     * Metadata key used only when the entity API has no spawner flag.
     */
    private static final String SPAWNER_TAG = "fenvania_spawner";
    /** Paper exposes the spawner flag directly on entities. */
    private static final boolean PAPER_SPAWNER_FLAG = hasMethod("fromMobSpawner");

    private final FenvaNiaPlugin plugin;

    public JobEntityDeathListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * getMethod finds a public, no-argument method, including inherited ones; its absence means
     * false.
     */
    private static boolean hasMethod(String method) {
        try {
            Entity.class.getMethod(method);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * MONITOR with ignoreCancelled, so only spawns that actually happen are tagged.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        if (PAPER_SPAWNER_FLAG) {
            return; // Paper tracks this itself
        }
        if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.SPAWNER) {
            return;
        }
        event.getEntity().setMetadata(SPAWNER_TAG, new FixedMetadataValue(plugin, true));
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Player killer = entity.getKiller();
        // A mob that no player killed pays nothing.
        if (killer == null) {
            return;
        }

        // Tamed animals are only skipped when the config asks for it.
        if (plugin.getConfigManager().isDenyTamedAnimals() && entity instanceof Tameable tameable && tameable.isTamed()) {
            return;
        }

        // fromMobSpawner is only called when the reflection check found it, so the method is never
        // called where it is missing.
        boolean fromSpawner = PAPER_SPAWNER_FLAG
                ? entity.fromMobSpawner()
                : entity.hasMetadata(SPAWNER_TAG);
        // Normal mobs use 1.0; a spawner multiplier of 0.5 halves the payout, and 0 or less stops
        // it below.
        double multiplier = fromSpawner
                ? plugin.getConfigManager().features().antiExploit().spawnerMobMultiplier()
                : 1.0;
        if (multiplier <= 0) {
            return; // no payout for spawner mobs
        }

        // One kill is passed as amount 1, together with the multiplier.
        boolean paid = plugin.getActionProcessor().process(killer, ActionType.KILL, entity.getType().name(),
                entity.getLocation(), 1, multiplier);
        if (paid) {
            plugin.getPerkManager().rollLoot(plugin.getJobManager().getData(killer.getUniqueId()), "KILL", entity.getLocation());
        }
    }
}
