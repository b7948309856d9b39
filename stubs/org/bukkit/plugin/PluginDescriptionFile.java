// Stand-in for the Bukkit server API (org.bukkit.plugin.PluginDescriptionFile), for the console server only.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The contents of a plugin.yml. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final List<String> authors = new ArrayList<>();
    private final List<String> depend = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Map<String, Object> map;
        try {
            map = (Map<String, Object>) new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "Invalid plugin.yml");
        }
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name, main and version");
        }
        // This stub keeps the name as written, whereas Bukkit rejects characters other than
        // letters, digits, underscore, dot, hyphen and space, and turns spaces into underscores.
        name = map.get("name").toString();
        // Bukkit also rejects a main class inside the org.bukkit package, which this stub does
        // not.
        main = map.get("main").toString();
        version = map.get("version").toString();
        description = map.get("description") == null ? null : map.get("description").toString();
        if (map.get("author") != null) authors.add(map.get("author").toString());
        if (map.get("authors") instanceof List<?> list) list.forEach(a -> authors.add(String.valueOf(a)));
        if (map.get("depend") instanceof List<?> list) list.forEach(a -> depend.add(String.valueOf(a)));
        if (map.get("softdepend") instanceof List<?> list) list.forEach(a -> softDepend.add(String.valueOf(a)));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(String.valueOf(k),
                    v instanceof Map<?, ?> m ? new LinkedHashMap<>((Map<String, Object>) m) : new LinkedHashMap<>()));
        }
    }

    public String getName() { return name; }

    public String getMain() { return main; }

    public String getVersion() { return version; }

    public String getDescription() { return description; }

    public List<String> getAuthors() { return authors; }

    public List<String> getDepend() { return depend; }

    public List<String> getSoftDepend() { return softDepend; }

    public Map<String, Map<String, Object>> getCommands() { return commands; }

    public String getFullName() { return name + " v" + version; }
}
