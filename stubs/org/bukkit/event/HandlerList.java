// Stand-in for the Bukkit server API (org.bukkit.event.HandlerList), for the console server only.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** Handlers registered for one event class, kept in priority order. */
public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * No duplicate check is made, so the same listener registered twice is called twice, unlike
     * Bukkit, which throws IllegalStateException.
     */
    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> sorted = new ArrayList<>(handlers);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        handlers.clear();
        handlers.addAll(sorted);
    }

    public void unregister(Listener listener) {
        handlers.removeIf(r -> r.getListener() == listener);
    }

    public void unregister(Plugin plugin) {
        handlers.removeIf(r -> r.getPlugin() == plugin);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Listener listener) {
        ALL.forEach(h -> h.unregister(listener));
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(h -> h.unregister(plugin));
    }
}
