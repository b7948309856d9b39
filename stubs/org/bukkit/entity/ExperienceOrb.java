// Stand-in for the Bukkit server API (org.bukkit.entity.ExperienceOrb), for the console server only.
package org.bukkit.entity;

/** An experience orb. */
public interface ExperienceOrb extends Entity {
    int getExperience();

    void setExperience(int value);
}
