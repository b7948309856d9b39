// Stand-in for the Bukkit server API (org.bukkit.entity.Entity), for the console server only.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;

/** Something in a world that is not a block. */
public interface Entity extends Metadatable, CommandSender {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean isValid();

    void remove();

    /** Paper: whether a mob spawner spawned this entity. */
    boolean fromMobSpawner();

    /** Paper/Folia: the scheduler that runs tasks on this entity's region. */
    EntityScheduler getScheduler();
}
