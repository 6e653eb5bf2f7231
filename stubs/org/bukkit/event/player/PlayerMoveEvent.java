package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Part of the stand-in Paper server (stubs/): a player moves within a world.
 */
public class PlayerMoveEvent extends Event {

    private final Player player;
    private final Location from;
    private final Location to;

    /**
     * Cannot be cancelled here, unlike Bukkit's.
     */
    public PlayerMoveEvent(Player player, Location from, Location to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }
}
