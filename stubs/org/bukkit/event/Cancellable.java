// Stand-in for the Bukkit server API (org.bukkit.event.Cancellable), for the console server only.
package org.bukkit.event;

/** An event that can be cancelled. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
