package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Part of the stand-in Paper server (stubs/): a vehicle, empty until a passenger is added.
 */
public class Minecart extends Entity implements Vehicle {

    public Minecart(EntityType type, Location location) {
        super(type, location);
    }
}
