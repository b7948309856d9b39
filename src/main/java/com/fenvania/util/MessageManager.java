package com.fenvania.util;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.JobTitle;
import com.fenvania.manager.ConfigManager;
import com.fenvania.manager.JobManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PerkDefinition;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Messages per locale from lang/&lt;locale&gt;.yml in the data folder. Keys missing there are taken from
 * the bundled copy, then from the default locale, then from English. A player's locale is the one
 * chosen with /jobs lang, else (if enabled) the client's, else locale.default.
 */
public class MessageManager {

    /** Locale files shipped in the jar under lang/. */
    private static final String[] BUNDLED = {"en", "de"};
    private static final String FALLBACK = "en";

    private final FenvaNiaPlugin plugin;
    private final Map<String, YamlConfiguration> locales = new LinkedHashMap<>();

    public MessageManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Copies missing bundled files into the data folder and (re)reads every lang/*.yml. */
    public void load() {
        locales.clear();
        File dir = new File(plugin.getDataFolder(), "lang");
        for (String name : BUNDLED) {
            if (!new File(dir, name + ".yml").exists()) {
                plugin.saveResource("lang/" + name + ".yml", false);
            }
        }
        File[] files = dir.listFiles((d, name) -> name.endsWith(".yml"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            String id = file.getName().substring(0, file.getName().length() - 4).toLowerCase(Locale.ROOT);
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // Keys added in a newer bundled copy fill the gaps of an older file on disk.
            InputStream in = plugin.getResource("lang/" + id + ".yml");
            if (in != null) {
                YamlConfiguration bundled = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(in, StandardCharsets.UTF_8));
                for (Map.Entry<String, Object> entry : bundled.getValues(true).entrySet()) {
                    if (!(entry.getValue() instanceof ConfigurationSection) && !yaml.contains(entry.getKey())) {
                        yaml.set(entry.getKey(), entry.getValue());
                    }
                }
            }
            locales.put(id, yaml);
        }
    }

    public Set<String> getAvailableLocales() {
        return locales.keySet();
    }

    public boolean hasLocale(String locale) {
        return locale != null && locales.containsKey(locale.toLowerCase(Locale.ROOT));
    }

    /** Sends the coloured message; an empty text sends nothing. */
    public void send(CommandSender sender, String key, String... placeholders) {
        String text = getFragment(sender, key, placeholders);
        if (text.isEmpty()) {
            return;
        }
        sender.sendMessage(colorize(text));
    }

    /** The text with placeholders filled in, not yet coloured; an unknown key comes back as the key. */
    public String getFragment(CommandSender sender, String key, String... placeholders) {
        Object value = lookup(sender, key);
        return replace(value != null ? String.valueOf(value) : key, placeholders);
    }

    /** A list message (a single string counts as one line), not yet coloured. */
    public List<String> getList(CommandSender sender, String key, String... placeholders) {
        Object value = lookup(sender, key);
        List<String> lines = new ArrayList<>();
        if (value instanceof List<?> list) {
            for (Object line : list) {
                lines.add(replace(String.valueOf(line), placeholders));
            }
        } else {
            lines.add(replace(value != null ? String.valueOf(value) : key, placeholders));
        }
        return lines;
    }

    /** The job's name in the sender's locale (jobs.&lt;id&gt;.name), else its display name. */
    public String jobName(CommandSender sender, JobDefinition job) {
        return lookupString(sender, "jobs." + job.getId() + ".name", job.getDisplayName());
    }

    public String jobDescription(CommandSender sender, JobDefinition job) {
        return lookupString(sender, "jobs." + job.getId() + ".description", job.getDescription());
    }

    public String titleName(CommandSender sender, JobDefinition job, JobTitle title) {
        return lookupString(sender, "jobs." + job.getId() + ".titles." + title.level(), title.fullName());
    }

    public String perkName(CommandSender sender, PerkDefinition perk) {
        return lookupString(sender, "perks." + perk.jobId() + "." + perk.id() + ".name", perk.name());
    }

    public static String colorize(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    /** For example 3725 seconds gives "1h 2m 5s" and 0 gives "0s". */
    public static String formatDuration(long seconds) {
        long rest = Math.max(0, seconds);
        StringBuilder out = new StringBuilder();
        long[] sizes = {86400, 3600, 60, 1};
        String[] units = {"d", "h", "m", "s"};
        for (int i = 0; i < sizes.length; i++) {
            long amount = rest / sizes[i];
            rest %= sizes[i];
            if (amount > 0) {
                out.append(out.isEmpty() ? "" : " ").append(amount).append(units[i]);
            }
        }
        return out.isEmpty() ? "0s" : out.toString();
    }

    private String lookupString(CommandSender sender, String key, String fallback) {
        Object value = lookup(sender, key);
        return value instanceof String text ? text : fallback;
    }

    /** The first value found in the sender's locale, the default locale and English. */
    private Object lookup(CommandSender sender, String key) {
        ConfigManager config = plugin.getConfigManager();
        for (String locale : new String[]{localeOf(sender), config.getDefaultLocale(), FALLBACK}) {
            YamlConfiguration yaml = locale != null ? locales.get(locale) : null;
            Object value = yaml != null ? yaml.get(key) : null;
            if (value != null && !(value instanceof ConfigurationSection)) {
                return value;
            }
        }
        return null;
    }

    private String localeOf(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            return null;
        }
        JobManager jobs = plugin.getJobManager();
        if (jobs != null && jobs.isCached(player.getUniqueId())) {
            String chosen = jobs.getData(player.getUniqueId()).getLocale();
            if (hasLocale(chosen)) {
                return chosen.toLowerCase(Locale.ROOT);
            }
        }
        if (plugin.getConfigManager().isUseClientLocale() && player.getLocale() != null) {
            // Clients report e.g. "de_de"; the full tag wins, then the language alone.
            String client = player.getLocale().toLowerCase(Locale.ROOT);
            if (locales.containsKey(client)) {
                return client;
            }
            int cut = client.indexOf('_');
            if (cut > 0 && locales.containsKey(client.substring(0, cut))) {
                return client.substring(0, cut);
            }
        }
        return null;
    }

    private static String replace(String text, String... placeholders) {
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace("{" + placeholders[i] + "}", String.valueOf(placeholders[i + 1]));
        }
        return text;
    }
}
