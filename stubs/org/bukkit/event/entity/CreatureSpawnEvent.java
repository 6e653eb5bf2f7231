package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Part of the stand-in Paper server (stubs/): a creature is about to spawn; when cancelled, it is
 * not added to the world.
 */
public class CreatureSpawnEvent extends Event {

    /**
     * Why a creature spawns.
     */
    public enum SpawnReason {
        /**
         * Fewer reasons than Bukkit's SpawnReason.
         */
        NATURAL, SPAWNER_EGG, BREEDING, DISPENSE_EGG, COMMAND, CUSTOM
    }

    private final Entity entity;
    private final SpawnReason spawnReason;
    private boolean cancelled;

    public CreatureSpawnEvent(Entity entity, SpawnReason spawnReason) {
        this.entity = entity;
        this.spawnReason = spawnReason;
    }

    public Entity getEntity() {
        return entity;
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
