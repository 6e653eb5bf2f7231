package org.bukkit.entity;

/**
 * Part of the stand-in Paper server (stubs/): an animal that a player can tame.
 */
public interface Tameable {

    boolean isTamed();
}
