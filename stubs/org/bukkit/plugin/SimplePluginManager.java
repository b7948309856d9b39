// Stand-in for the Bukkit server API (org.bukkit.plugin.SimplePluginManager), for the console server only.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Plug-in manager: finds @EventHandler methods reflectively and calls them in priority order. */
public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public SimplePluginManager(Server server) { this.server = server; }

    /** Adds a plug-in the server has loaded. */
    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName().toLowerCase(java.util.Locale.ROOT), plugin); }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase(java.util.Locale.ROOT)); }

    @Override
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) { return isPluginEnabled(getPlugin(name)); }

    /**
     * Bukkit also requires the plug-in to be registered with this manager, but here any enabled
     * plug-in counts, even one never passed to addPlugin.
     */
    @Override
    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugin.isEnabled(); }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from primary server thread.");
        }
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here and logs any handler method whose
        // parameter is not an event, but this stub throws IllegalStateException and skips such
        // methods silently.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                EventHandler eh = method.getAnnotation(EventHandler.class);
                if (eh == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
                handlerList(method.getParameterTypes()[0])
                        .register(new RegisteredListener(listener, plugin, method, eh.priority(), eh.ignoreCancelled()));
            }
        }
    }

    /** The HandlerList of an event class, from its own or a superclass's static getHandlerList(). */
    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName()
                + ". Static getHandlerList method required!");
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Only JavaPlugin instances are disabled. Unlike Bukkit, no PluginDisableEvent is fired
        // and the plug-in's registered services are kept.
        if (plugin instanceof JavaPlugin jp && jp.isEnabled()) {
            jp.setEnabled(false);
            server.getScheduler().cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
        }
    }
}
