package com.fenvania.scheduler;

import com.fenvania.FenvaNiaPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Runs tasks on the right thread: through the Bukkit scheduler on Spigot/Paper, and through Paper's
 * global, region, entity and async schedulers on Folia.
 */
public class Scheduler {

    private static final boolean FOLIA = detectFolia();

    private final FenvaNiaPlugin plugin;

    public Scheduler(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    private static boolean detectFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    /** Runs on the main thread, or on Folia's global region, on the next tick. */
    public void runGlobal(Runnable task) {
        if (FOLIA) {
            Bukkit.getGlobalRegionScheduler().run(plugin, t -> task.run());
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public void runAsync(Runnable task) {
        if (FOLIA) {
            Bukkit.getAsyncScheduler().runNow(plugin, t -> task.run());
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }

    /** Runs on the thread that owns the entity; on Folia the task is dropped if the entity is gone. */
    public void runEntity(Entity entity, Runnable task) {
        if (FOLIA) {
            entity.getScheduler().run(plugin, t -> task.run(), null);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /** Runs after the delay on the thread that owns the location's region. */
    public void runAtLater(Location location, Runnable task, long ticks) {
        // Folia rejects delays below one tick.
        if (FOLIA) {
            Bukkit.getRegionScheduler().runDelayed(plugin, location, t -> task.run(), Math.max(1L, ticks));
        } else {
            Bukkit.getScheduler().runTaskLater(plugin, task, ticks);
        }
    }

    /** Repeats on the main thread / global region until {@link #cancelAll()}. */
    public void runGlobalTimer(Runnable task, long delayTicks, long periodTicks) {
        if (FOLIA) {
            Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, t -> task.run(),
                    Math.max(1L, delayTicks), Math.max(1L, periodTicks));
        } else {
            Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
        }
    }

    public void cancelAll() {
        if (FOLIA) {
            Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
            Bukkit.getAsyncScheduler().cancelTasks(plugin);
        } else {
            Bukkit.getScheduler().cancelTasks(plugin);
        }
    }
}
