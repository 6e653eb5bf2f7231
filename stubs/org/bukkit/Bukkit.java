package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Part of the stand-in Paper server (stubs/): the static access to the running server.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /**
     * The stand-in lets a test replace the server, so each test runs on a fresh one.
     */
    public static void setServer(Server newServer) {
        // Bukkit itself throws once a server is already set.
        server = newServer;
    }

    public static Server getServer() {
        return server;
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
