// Stand-in for the Bukkit server API (org.bukkit.metadata.FixedMetadataValue), for the console server only.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value that never changes. */
public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public Object value() { return value; }

    @Override
    public boolean asBoolean() { return value instanceof Boolean b ? b : value != null; }

    @Override
    public Plugin getOwningPlugin() { return owningPlugin; }
}
