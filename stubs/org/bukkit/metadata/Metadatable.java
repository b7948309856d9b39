// Stand-in for the Bukkit server API (org.bukkit.metadata.Metadatable), for the console server only.
package org.bukkit.metadata;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** An object plug-ins can attach metadata to. */
public interface Metadatable {
    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    List<MetadataValue> getMetadata(String metadataKey);

    boolean hasMetadata(String metadataKey);

    void removeMetadata(String metadataKey, Plugin owningPlugin);
}
