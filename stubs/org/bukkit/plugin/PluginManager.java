// Stand-in for the Bukkit server API (org.bukkit.plugin.PluginManager), for the console server only.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Holds the plug-ins and dispatches events to their listeners. */
public interface PluginManager {
    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);

    void callEvent(Event event) throws IllegalStateException;

    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);
}
