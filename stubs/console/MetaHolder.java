// Stand-in for the server's metadata store (org.bukkit.metadata.Metadatable), for the console server only.
package console;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

/** Keeps metadata values per key, one per owning plug-in. */
abstract class MetaHolder implements Metadatable {
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();

    @Override
    public void setMetadata(String key, MetadataValue value) {
        // A null value is stored when the key holds no value yet, unlike Bukkit's metadata store,
        // which rejects null values.
        List<MetadataValue> list = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) { return List.copyOf(metadata.getOrDefault(key, List.of())); }

    @Override
    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> list = metadata.get(key);
        if (list != null) list.removeIf(v -> v.getOwningPlugin() == owningPlugin);
    }
}
