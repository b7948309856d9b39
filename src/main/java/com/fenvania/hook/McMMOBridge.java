package com.fenvania.hook;

import com.fenvania.FenvaNiaPlugin;
import com.gmail.nossr50.api.ExperienceAPI;

import org.bukkit.entity.Player;

/**
 * Passes a share of job XP on to an mcMMO skill when mcMMO is installed.
 */
public class McMMOBridge {

    private final FenvaNiaPlugin plugin;

    public McMMOBridge(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Does nothing without mcMMO, without a skill or for XP of 0 or less. */
    public void addXp(Player player, String skill, double xp) {
        if (skill == null || skill.isBlank() || xp <= 0
                || plugin.getServer().getPluginManager().getPlugin("mcMMO") == null) {
            return;
        }
        try {
            Api.addRawXp(player, skill, (float) xp);
        } catch (RuntimeException e) {
            plugin.getLogger().warning("mcMMO rejected XP for skill '" + skill + "': " + e.getMessage());
        }
    }

    /** Holds the mcMMO calls, so their classes are only loaded when mcMMO is present. */
    private static final class Api {
        static void addRawXp(Player player, String skill, float xp) {
            ExperienceAPI.addRawXP(player, skill, xp, "UNKNOWN");
        }
    }
}
