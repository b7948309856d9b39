// Stand-in for the Bukkit server API (org.bukkit.metadata.MetadataValue), for the console server only.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A value attached to an object by a plug-in. */
public interface MetadataValue {
    Object value();

    boolean asBoolean();

    Plugin getOwningPlugin();
}
