// Stand-in for the Bukkit server API (org.bukkit.entity.Tameable), for the console server only.
package org.bukkit.entity;

/** An animal that can be tamed. */
public interface Tameable extends LivingEntity {
    boolean isTamed();

    void setTamed(boolean tame);
}
