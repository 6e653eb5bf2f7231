package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Part of the stand-in Paper server (stubs/): a kind of entity.
 */
public class Animals extends Entity {

    public Animals(EntityType type, Location location) {
        super(type, location);
    }
}
