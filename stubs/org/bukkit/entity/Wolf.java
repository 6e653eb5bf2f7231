package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Part of the stand-in Paper server (stubs/): the tameable animal.
 */
public class Wolf extends Animals implements Tameable {

    private boolean tamed;

    public Wolf(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }
}
