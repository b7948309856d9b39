// Stand-in for mcMMO's com.gmail.nossr50.api.ExperienceAPI (only the member FenvaNia calls).
package com.gmail.nossr50.api;

import org.bukkit.entity.Player;

public final class ExperienceAPI {

    private ExperienceAPI() {
    }

    /** Adds raw XP to a skill; throws for an unknown skill name. */
    public static void addRawXP(Player player, String skillType, float xp, String xpGainReason) {
        throw new UnsupportedOperationException("mcMMO stand-in");
    }
}
