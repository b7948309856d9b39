// Stand-in for the Bukkit server API (org.bukkit.command.CommandExecutor), for the console server only.
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
