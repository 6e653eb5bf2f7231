package org.bukkit.command;

/**
 * Part of the stand-in Paper server (stubs/): runs a command.
 */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
