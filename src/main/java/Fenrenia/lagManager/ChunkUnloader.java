/*
 * Unloads loaded chunks that have had no player within two chunks for a configured time. A
 * repeating timer scans every loaded chunk of each world. chunkActivity maps a world:x,z key to
 * the last time the chunk was seen active, and a chunk seen for the first time is stamped rather
 * than unloaded. Chunks near spawn (when protection is on), chunks near players and force-loaded
 * chunks are kept. Any other chunk is unloaded with saving once its stamp is older than the
 * inactivity time, and its key is then dropped.
 */
package Fenrenia.lagManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ChunkUnloader {
    
    private final LagManager plugin;
    private final ConfigManager configManager;
    
    private BukkitTask unloadTask;
    /**
     * Last-activity millis per chunk key from getChunkKey. Keys are dropped only after a
     * successful unload here or by cleanupActivityRecords.
     */
    private final Map<String, Long> chunkActivity = new HashMap<>();
    
    public ChunkUnloader(LagManager plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }
    
    public void startUnloader() {
        if (!configManager.isChunkUnloaderEnabled()) {
            return;
        }
        
        stopUnloader(); // Stop any existing task
        
        int checkInterval = configManager.getChunkUnloaderCheckInterval();
        // Seconds to ticks: 30 s gives 600 ticks, used as both the first delay and the period.
        int checkIntervalTicks = checkInterval * 20; // Convert seconds to ticks
        
        unloadTask = new BukkitRunnable() {
            @Override
            public void run() {
                unloadInactiveChunks();
            }
        }.runTaskTimer(plugin, checkIntervalTicks, checkIntervalTicks);
        
        if (configManager.isDebugEnabled()) {
            plugin.getLogger().info("Chunk unloader started with interval: " + checkInterval + " seconds");
        }
    }
    
    public void stopUnloader() {
        if (unloadTask != null) {
            unloadTask.cancel();
            unloadTask = null;
        }
    }
    
    private void unloadInactiveChunks() {
        int unloadedCount = 0;
        // Taken once, so every chunk in a pass is measured against the same instant.
        long currentTime = System.currentTimeMillis();
        // Example: 300 s gives 300000 ms. A chunk stamped at T is unloaded on the first pass where
        // now - T exceeds 300000.
        int inactivityTime = configManager.getChunkInactivityTime() * 1000; // Convert to milliseconds
        
        // Check all worlds
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                if (shouldUnloadChunk(chunk, currentTime, inactivityTime)) {
                    if (unloadChunk(chunk)) {
                        unloadedCount++;
                        removeChunkActivity(chunk);
                    }
                } else if (hasNearbyPlayers(chunk)) {
                    updateChunkActivity(chunk, currentTime);
                }
            }
        }
        
        if (configManager.isDebugEnabled() && unloadedCount > 0) {
            plugin.getLogger().info("Unloaded " + unloadedCount + " inactive chunks");
        }
    }
    
    /**
     * Checks are ordered so a chunk is stamped only after it passes the spawn, player and
     * force-load checks.
     */
    private boolean shouldUnloadChunk(Chunk chunk, long currentTime, int inactivityTime) {
        // Don't unload spawn chunks if protection is enabled
        if (configManager.shouldProtectSpawnChunks() && isSpawnChunk(chunk)) {
            return false;
        }
        
        // Don't unload chunks with nearby players
        if (hasNearbyPlayers(chunk)) {
            return false;
        }
        
        // Don't unload chunks that are force loaded
        if (chunk.isForceLoaded()) {
            return false;
        }
        
        // Check activity timestamp
        String chunkKey = getChunkKey(chunk);
        Long lastActivity = chunkActivity.get(chunkKey);
        
        if (lastActivity == null) {
            // No activity recorded yet - start tracking it
            chunkActivity.put(chunkKey, currentTime);
            return false;
        }
        
        return (currentTime - lastActivity) > inactivityTime;
    }
    
    /**
     * Tests a square in chunk coordinates: a radius of 2 around spawn chunk (0,0) covers x and z
     * from -2 to 2, which is 25 chunks, and a radius of 0 covers only the spawn chunk.
     */
    private boolean isSpawnChunk(Chunk chunk) {
        World world = chunk.getWorld();
        Location spawn = world.getSpawnLocation();
        Chunk spawnChunk = spawn.getChunk();
        
        int protectionRadius = configManager.getSpawnProtectionRadius();
        
        int deltaX = Math.abs(chunk.getX() - spawnChunk.getX());
        int deltaZ = Math.abs(chunk.getZ() - spawnChunk.getZ());
        
        return deltaX <= protectionRadius && deltaZ <= protectionRadius;
    }
    
    /**
     * Same square test with a fixed radius of 2, giving 5x5 chunks around each player, and only
     * players in the chunk's own world count.
     */
    private boolean hasNearbyPlayers(Chunk chunk) {
        World world = chunk.getWorld();
        int chunkX = chunk.getX();
        int chunkZ = chunk.getZ();
        
        // Check for players within 2 chunks of this chunk
        for (Player player : world.getPlayers()) {
            Chunk playerChunk = player.getLocation().getChunk();
            int playerChunkX = playerChunk.getX();
            int playerChunkZ = playerChunk.getZ();
            
            int deltaX = Math.abs(chunkX - playerChunkX);
            int deltaZ = Math.abs(chunkZ - playerChunkZ);
            
            if (deltaX <= 2 && deltaZ <= 2) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Saves while unloading. A false result or an exception counts as not unloaded, so the chunk's
     * stamp is kept and it is tried again on a later pass.
     */
    private boolean unloadChunk(Chunk chunk) {
        try {
            // Save chunk before unloading
            boolean success = chunk.unload(true); // true = save chunk data
            
            if (success && configManager.isDebugEnabled()) {
                plugin.getLogger().info("Unloaded chunk: " + chunk.getX() + "," + chunk.getZ() + 
                    " in world " + chunk.getWorld().getName());
            }
            
            return success;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to unload chunk " + 
                chunk.getX() + "," + chunk.getZ() + ": " + e.getMessage());
            return false;
        }
    }
    
    private void updateChunkActivity(Chunk chunk, long timestamp) {
        chunkActivity.put(getChunkKey(chunk), timestamp);
    }
    
    private void removeChunkActivity(Chunk chunk) {
        chunkActivity.remove(getChunkKey(chunk));
    }
    
    /**
     * Includes the world name so equal coordinates in different worlds get separate keys.
     */
    private String getChunkKey(Chunk chunk) {
        return chunk.getWorld().getName() + ":" + chunk.getX() + "," + chunk.getZ();
    }
    
    public void markChunkActive(Chunk chunk) {
        updateChunkActivity(chunk, System.currentTimeMillis());
    }
    
    /**
     * Can include chunks no longer loaded, for example ones unloaded by the server, until
     * cleanupActivityRecords prunes them.
     */
    public int getTrackedChunkCount() {
        return chunkActivity.size();
    }
    
    public int getTotalLoadedChunks() {
        int total = 0;
        for (World world : Bukkit.getWorlds()) {
            total += world.getLoadedChunks().length;
        }
        return total;
    }
    
    public void cleanupActivityRecords() {
        // Remove old activity records to prevent memory leaks
        long currentTime = System.currentTimeMillis();
        // Uses twice the inactivity time, so 300 s keeps stamps up to 600000 ms old.
        int inactivityTime = configManager.getChunkInactivityTime() * 1000 * 2; // 2x inactivity time
        
        chunkActivity.entrySet().removeIf(entry -> 
            (currentTime - entry.getValue()) > inactivityTime);
    }
    
    public String getStatistics() {
        return String.format("Tracked chunks: %d, Total loaded: %d", 
            getTrackedChunkCount(), getTotalLoadedChunks());
    }
    
    /**
     * Stopping first cancels the old timer even if the unloader is now disabled; the stamps in
     * chunkActivity are kept across the restart.
     */
    public void reload() {
        stopUnloader();
        startUnloader();
    }
}
