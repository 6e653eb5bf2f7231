package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Part of the stand-in Paper server (stubs/): a kind of entity.
 */
public class Monster extends Entity {

    public Monster(EntityType type, Location location) {
        super(type, location);
    }
}
