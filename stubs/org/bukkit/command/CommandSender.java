// Stand-in for the Bukkit server API (org.bukkit.command.CommandSender), for the console server only.
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

/** Something that can run commands and receive messages. */
public interface CommandSender extends Permissible {
    void sendMessage(String message);

    void sendMessage(String... messages);

    Server getServer();

    String getName();
}
