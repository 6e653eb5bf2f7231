package org.bukkit.entity;

/**
 * Part of the stand-in Paper server (stubs/): an entity that can carry passengers.
 */
public interface Vehicle {

    boolean isEmpty();
}
