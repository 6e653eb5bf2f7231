package org.bukkit;

import org.bukkit.entity.Entity;

/**
 * Part of the stand-in Paper server (stubs/): a loaded 16x16 chunk; the same object while it
 * stays loaded.
 */
public class Chunk {

    private final World world;
    private final int x;
    private final int z;
    private boolean forceLoaded;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(entity -> entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    public boolean isForceLoaded() {
        return forceLoaded;
    }

    /**
     * Only stores the flag here; Bukkit itself keeps a force-loaded chunk from unloading for lack
     * of players.
     */
    public void setForceLoaded(boolean forceLoaded) {
        this.forceLoaded = forceLoaded;
    }

    public boolean unload(boolean save) {
        return world.unloadChunk(this, save);
    }
}
