/*
 * Answers a player's request for the nearest structure of a configured kind. unlockedIds merges
 * the structure ids named by every owned STRUCTURE_PING perk and filters the configured ids
 * through them. ping checks that the feature is on, that the id is unlocked and that the
 * per-player cooldown has passed. It then resolves the configured key in the structure registry
 * and asks the player's world for the nearest match. The time of each player's last search lives
 * in a concurrent map that forget clears.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.StructurePingSettings;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.Structure;
import org.bukkit.util.StructureSearchResult;

/**
 * "/jobs ping": tells a player where the nearest structure of a kind is. Owned STRUCTURE_PING perks
 * unlock structure ids (perk option "structures": comma list, "*" for all); pings have a cooldown.
 */
public class StructurePingManager {

    private final FenvaNiaPlugin plugin;
    /**
     * Player UUID -> epoch milliseconds of the last ping that got as far as the search; refused
     * pings do not update it.
     */
    private final Map<UUID, Long> lastPing = new ConcurrentHashMap<>();

    public StructurePingManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Ids from the settings that the player's perks unlock, in settings order. */
    public List<String> unlockedIds(Player player) {
        // Trimmed, lower-cased ids from all owned perks; a perk without a "structures" option
        // contributes "*" and so unlocks every configured id.
        Set<String> allowed = new HashSet<>();
        PerkManager perks = plugin.getPerkManager();
        for (PerkDefinition perk : perks.ownedPerks(plugin.getJobManager().getData(player.getUniqueId()),
                PerkDefinition.Type.STRUCTURE_PING)) {
            for (String id : perk.option("structures", "*").split(",")) {
                allowed.add(id.trim().toLowerCase(Locale.ROOT));
            }
        }
        List<String> ids = new ArrayList<>();
        // Settings ids are already lower case, so they compare directly with the perk ids; with no
        // owned perks the set is empty and so is the result.
        for (String id : plugin.getConfigManager().getStructurePing().structures().keySet()) {
            if (allowed.contains("*") || allowed.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** A null id lists the unlocked structures. */
    public void ping(Player player, String id) {
        MessageManager messages = plugin.getMessageManager();
        StructurePingSettings settings = plugin.getConfigManager().getStructurePing();
        if (!settings.enabled()) {
            messages.send(player, "ping.disabled");
            return;
        }
        List<String> unlocked = unlockedIds(player);
        if (id == null) {
            messages.send(player, unlocked.isEmpty() ? "ping.none-unlocked" : "ping.usage",
                    "structures", String.join(", ", unlocked));
            return;
        }
        // Lower-cased to match the ids returned by unlockedIds.
        id = id.toLowerCase(Locale.ROOT);
        if (!unlocked.contains(id)) {
            messages.send(player, "ping.locked", "structure", id);
            return;
        }
        long now = System.currentTimeMillis();
        Long last = lastPing.get(player.getUniqueId());
        // Seconds left, rounded up: with a 300 s cooldown and the last ping 10,500 ms ago,
        // (289,500 + 999) / 1000 gives 290. Once the cooldown has passed the value is zero or
        // negative.
        long remaining = last == null ? 0 : (last + settings.cooldownSeconds() * 1000L - now + 999L) / 1000L;
        if (remaining > 0) {
            messages.send(player, "ping.cooldown", "time", MessageManager.formatDuration(remaining));
            return;
        }
        // A key missing from the registry is logged and reported without starting the cooldown.
        Structure structure = Registry.STRUCTURE.get(NamespacedKey.fromString(settings.structures().get(id)));
        if (structure == null) {
            plugin.getLogger().warning("Unknown structure '" + settings.structures().get(id) + "' in structure-ping.structures." + id);
            messages.send(player, "ping.not-found", "structure", id);
            return;
        }
        // The search is costly, so the cooldown also counts when nothing is found.
        lastPing.put(player.getUniqueId(), now);
        Location at = player.getLocation();
        // The radius comes from the settings and is in chunks; a null result means no match within
        // it.
        StructureSearchResult result = at.getWorld().locateNearestStructure(at, structure, settings.radius(),
                settings.unexploredOnly());
        if (result == null) {
            messages.send(player, "ping.not-found", "structure", id);
            return;
        }
        Location found = result.getLocation();
        // Distance is horizontal only, from the player's exact position, rounded to whole blocks.
        double dx = found.getX() - at.getX();
        double dz = found.getZ() - at.getZ();
        messages.send(player, "ping.found", "structure", id,
                "x", String.valueOf(found.getBlockX()), "z", String.valueOf(found.getBlockZ()),
                "distance", String.valueOf(Math.round(Math.sqrt(dx * dx + dz * dz))));
    }

    /**
     * Drops the stored ping time, so the player's next ping skips the cooldown.
     */
    public void forget(UUID uuid) {
        lastPing.remove(uuid);
    }
}
