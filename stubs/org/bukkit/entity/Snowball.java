package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Part of the stand-in Paper server (stubs/): a kind of entity.
 */
public class Snowball extends Entity {

    public Snowball(EntityType type, Location location) {
        super(type, location);
    }
}
