package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Part of the stand-in Paper server (stubs/): an entity in a world; the kinds that need more are
 * its subclasses. It ages one tick per server tick.
 */
public class Entity {

    private final EntityType type;
    private final UUID uniqueId = UUID.randomUUID();
    private final List<Entity> passengers = new ArrayList<>();
    private Location location;
    private int ticksLived;
    private Component customName;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Moves the entity, into another world too, and loads the chunk that it lands in.
     */
    public boolean teleport(Location to) {
        World from = location.getWorld();
        location = to.clone();
        if (from != to.getWorld()) {
            from.removeEntity(this);
            to.getWorld().addEntity(this);
        }
        to.getChunk();
        return true;
    }

    public int getTicksLived() {
        return ticksLived;
    }

    /**
     * Takes any value here; Bukkit rejects an age below 1.
     */
    public void setTicksLived(int ticksLived) {
        this.ticksLived = ticksLived;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component customName) {
        this.customName = customName;
    }

    public boolean addPassenger(Entity passenger) {
        return passengers.add(passenger);
    }

    public boolean isEmpty() {
        return passengers.isEmpty();
    }

    public void remove() {
        location.getWorld().removeEntity(this);
    }
}
