package org.bukkit.command;

/**
 * Part of the stand-in Paper server (stubs/): the console or a player.
 */
public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);
}
