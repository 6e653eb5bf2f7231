package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Part of the stand-in Paper server (stubs/): a world of 16x16 chunks that load when asked for and
 * save their entities when unloaded with save, to give them back when they load again.
 */
public class World {

    private final String name;
    private final Map<Long, Chunk> chunks = new LinkedHashMap<>();
    private final Map<Long, List<Entity>> savedEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Always the fixed point 0, 64, 0 in this stub, unlike Bukkit, where a world's spawn is its
     * own stored spawn point and can be moved.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    public Chunk[] getLoadedChunks() {
        return chunks.values().toArray(new Chunk[0]);
    }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), key -> {
            entities.addAll(savedEntities.getOrDefault(key, List.of()));
            savedEntities.remove(key);
            return new Chunk(this, x, z);
        });
    }

    public void addEntity(Entity entity) {
        entity.getLocation().getChunk();
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * A chunk with a player in it stays loaded.
     */
    public boolean unloadChunk(Chunk chunk, boolean save) {
        long key = key(chunk.getX(), chunk.getZ());
        List<Entity> inside = List.of(chunk.getEntities());
        if (chunks.get(key) != chunk || inside.stream().anyMatch(entity -> entity instanceof Player)) {
            return false;
        }
        entities.removeAll(inside);
        if (save) {
            savedEntities.put(key, inside);
        }
        chunks.remove(key);
        return true;
    }

    void ageEntities() {
        for (Entity entity : entities) {
            entity.setTicksLived(entity.getTicksLived() + 1);
        }
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
