/*
 * Decides whether a location may pay out by checking its WorldGuard regions against the denied
 * list in the settings. `allowsPayout` answers true when the list is empty, the location is null
 * or WorldGuard is not installed. Otherwise it asks the nested `Api` for the ids of all applicable
 * regions and refuses if any of them is listed.
 */
package com.fenvania.hook;

import com.fenvania.FenvaNiaPlugin;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Blocks payouts inside the WorldGuard regions listed in the settings; without WorldGuard
 * everything is allowed.
 */
public class WorldGuardHook {

    private final FenvaNiaPlugin plugin;

    public WorldGuardHook(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean allowsPayout(Player player, Location location) {
        // The list is read on every call, so setting changes apply at once.
        List<String> denied = plugin.getConfigManager().features().worldGuard().deniedRegions();
        if (denied.isEmpty() || location == null
                || plugin.getServer().getPluginManager().getPlugin("WorldGuard") == null) {
            return true;
        }
        // Region ids arrive in lower case and are matched exactly with `contains`.
        return Api.regionIds(location).stream().noneMatch(denied::contains);
    }

    /** Holds the WorldGuard calls, so their classes are only loaded when WorldGuard is present. */
    private static final class Api {
        /**
         * All regions WorldGuard reports as applicable at the location are collected, not only the
         * highest-priority one.
         */
        static List<String> regionIds(Location location) {
            List<String> ids = new ArrayList<>();
            for (ProtectedRegion region : WorldGuard.getInstance().getPlatform().getRegionContainer()
                    .createQuery().getApplicableRegions(BukkitAdapter.adapt(location))) {
                ids.add(region.getId().toLowerCase(Locale.ROOT));
            }
            return ids;
        }
    }
}
