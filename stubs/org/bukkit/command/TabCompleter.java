// Stand-in for the Bukkit server API (org.bukkit.command.TabCompleter), for the console server only.
package org.bukkit.command;

import java.util.List;

/** Suggests completions for a command's arguments. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
