package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

/**
 * Part of the stand-in Paper server (stubs/): an online player. Its messages and titles show on
 * the console as "[name] text".
 */
public class Player extends Entity implements CommandSender {

    private final String name;
    private final boolean op;
    private final Map<String, Boolean> givenPermissions = new HashMap<>();

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void givePermission(String permission, boolean value) {
        givenPermissions.put(permission, value);
    }

    /**
     * What the player was given, else the permission's default, else whether it is op.
     */
    @Override
    public boolean hasPermission(String permission) {
        Boolean given = givenPermissions.get(permission);
        if (given != null) {
            return given;
        }
        Permission registered = Bukkit.getPluginManager().getPermission(permission);
        return registered != null ? registered.getDefault().getValue(op) : op;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().log("[" + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().log("[" + name + "] title: " + title + " / " + subtitle);
    }
}
