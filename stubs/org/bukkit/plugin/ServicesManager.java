// Stand-in for the Bukkit server API (org.bukkit.plugin.ServicesManager), for the console server only.
package org.bukkit.plugin;

/** Registry of services (e.g. an economy) that plug-ins provide to each other. */
public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    <T> T load(Class<T> service);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    boolean isProvidedFor(Class<?> service);
}
