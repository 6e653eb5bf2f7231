package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Part of the stand-in Paper server (stubs/): a player is now in another world.
 */
public class PlayerChangedWorldEvent extends Event {

    private final Player player;

    public PlayerChangedWorldEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
