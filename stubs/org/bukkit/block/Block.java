package org.bukkit.block;

import org.bukkit.Location;

/**
 * Part of the stand-in Paper server (stubs/): a block, known by its location.
 */
public class Block {

    private final Location location;

    public Block(Location location) {
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }
}
