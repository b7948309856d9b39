// Stand-in for the Folia/Paper scheduler API (io.papermc.paper.threadedregions.scheduler.RegionScheduler), for the console server only.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/** Runs tasks on the region owning a location. */
public interface RegionScheduler {
    void execute(Plugin plugin, Location location, Runnable run);

    ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task);

    ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks);
}
