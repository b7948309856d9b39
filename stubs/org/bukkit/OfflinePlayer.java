// Stand-in for the Bukkit server API (org.bukkit.OfflinePlayer), for the console server only.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

/** A player who may or may not be online. */
public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    Player getPlayer();
}
