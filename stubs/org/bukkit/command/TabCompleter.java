package org.bukkit.command;

import java.util.List;

/**
 * Part of the stand-in Paper server (stubs/): completes a command's arguments.
 */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
