// Stand-in for the Folia/Paper scheduler API (io.papermc.paper.threadedregions.scheduler.ScheduledTask), for the console server only.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

/** A task scheduled on a Folia scheduler. */
public interface ScheduledTask {
    Plugin getOwningPlugin();

    boolean isRepeatingTask();

    CancelledState cancel();

    boolean isCancelled();

    /** Result of cancel(). */
    enum CancelledState { CANCELLED_BY_CALLER, CANCELLED_ALREADY, RUNNING, ALREADY_EXECUTED, NEXT_RUNS_CANCELLED, NEXT_RUNS_CANCELLED_ALREADY }
}
