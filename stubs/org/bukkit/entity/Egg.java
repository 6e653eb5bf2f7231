package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Part of the stand-in Paper server (stubs/): a kind of entity.
 */
public class Egg extends Entity {

    public Egg(EntityType type, Location location) {
        super(type, location);
    }
}
