// Stand-in for the Bukkit server API (org.bukkit.command.ConsoleCommandSender), for the console server only.
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
