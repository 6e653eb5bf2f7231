/*
 * Cancels creature spawns in chunks that already hold too many entities. onCreatureSpawn applies
 * its gates in order: the limiter must be enabled, the type must be opted in by name, and the
 * spawn reason must not be exempt; only then does isChunkOverLimit count the chunk against the
 * total, mob and animal limits. Limits are read from ConfigManager on each event, so a reload
 * applies without re-registering the listener. The public helpers count entities for other
 * callers, and isEntityTypeOverLimit classifies a type by fixed name lists instead of instanceof.
 */
package Fenrenia.lagManager;

import org.bukkit.Chunk;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class EntityLimiter implements Listener {
    
    /**
     * Used here only for its logger.
     */
    private final LagManager plugin;
    private final ConfigManager configManager;
    
    public EntityLimiter(LagManager plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }
    
    /**
     * At HIGH priority this handler runs after LOW and NORMAL listeners, and its cancellation is
     * visible to HIGHEST and MONITOR listeners.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!configManager.isEntityLimiterEnabled()) {
            return;
        }
        
        Entity entity = event.getEntity();
        EntityType type = entity.getType();
        
        // Check if this entity type should be limited
        if (!configManager.shouldLimitEntity(type.name())) {
            return;
        }
        
        // Allow certain spawn reasons to bypass limits
        CreatureSpawnEvent.SpawnReason reason = event.getSpawnReason();
        // Exempt spawns return before any counting, so they are never blocked, even in a chunk
        // that is far over its limits.
        if (shouldAllowSpawnReason(reason)) {
            return;
        }
        
        Chunk chunk = entity.getLocation().getChunk();
        
        // Check entity limits
        if (isChunkOverLimit(chunk, entity)) {
            // The cancel and its log line share the same two-flag debug gate that logLimitReached
            // uses, so a blocked spawn can log twice: once for the limit and once for the
            // prevention.
            event.setCancelled(true);
            
            if (configManager.isDebugEnabled() && configManager.shouldLogEntitySpawns()) {
                plugin.getLogger().info("Prevented " + type + " spawn in chunk " + 
                    chunk.getX() + "," + chunk.getZ() + " (over limit)");
            }
        }
    }
    
    /**
     * Compares reason names as strings. A listed name that matches no constant on the running
     * server never matches; it does not cause a failure.
     */
    private boolean shouldAllowSpawnReason(CreatureSpawnEvent.SpawnReason reason) {
        // Allow certain spawn reasons to bypass limits
        String reasonName = reason.name();
        return reasonName.equals("SPAWNER_EGG") || 
               reasonName.equals("SPAWN_EGG") ||
               reasonName.equals("BREEDING") ||
               reasonName.equals("DISPENSE_EGG") ||
               reasonName.equals("COMMAND") ||
               reasonName.equals("CUSTOM");
    }
    
    private boolean isChunkOverLimit(Chunk chunk, Entity newEntity) {
        // The total counts every entity in the chunk, including items, projectiles and players,
        // not only creatures.
        Entity[] entities = chunk.getEntities();
        int totalEntities = entities.length;
        int mobs = 0;
        int animals = 0;
        
        // Count different entity types
        for (Entity entity : entities) {
            // The else-if makes the categories exclusive. An entity that is neither Monster nor
            // Animals counts only toward the total.
            if (entity instanceof Monster) {
                mobs++;
            } else if (entity instanceof Animals) {
                animals++;
            }
        }
        
        // Check total entity limit
        if (totalEntities >= configManager.getMaxEntitiesPerChunk()) {
            logLimitReached("total entities", totalEntities, configManager.getMaxEntitiesPerChunk(), chunk);
            return true;
        }
        
        // Check mob limit
        if (newEntity instanceof Monster && mobs >= configManager.getMaxMobsPerChunk()) {
            logLimitReached("mobs", mobs, configManager.getMaxMobsPerChunk(), chunk);
            return true;
        }
        
        // Check animal limit
        if (newEntity instanceof Animals && animals >= configManager.getMaxAnimalsPerChunk()) {
            logLimitReached("animals", animals, configManager.getMaxAnimalsPerChunk(), chunk);
            return true;
        }
        
        return false;
    }
    
    private void logLimitReached(String type, int current, int max, Chunk chunk) {
        // Nothing is logged unless both debug.enabled and debug.log-entity-spawns are true.
        if (configManager.isDebugEnabled() && configManager.shouldLogEntitySpawns()) {
            plugin.getLogger().info("Chunk " + chunk.getX() + "," + chunk.getZ() + 
                " has reached " + type + " limit: " + current + "/" + max);
        }
    }
    
    // Utility method to count entities of a given class in a chunk
    public int getEntityCount(Chunk chunk, Class<? extends Entity> entityClass) {
        int count = 0;
        for (Entity entity : chunk.getEntities()) {
            // isInstance also matches subclasses, so passing Monster.class counts every hostile
            // subtype.
            if (entityClass.isInstance(entity)) {
                count++;
            }
        }
        return count;
    }
    
    // Utility method to get total entities in chunk
    public int getTotalEntityCount(Chunk chunk) {
        return chunk.getEntities().length;
    }
    
    // Method to check if a specific entity type is over limit
    public boolean isEntityTypeOverLimit(Chunk chunk, EntityType entityType) {
        // Existing entities are counted with instanceof, as in isChunkOverLimit, but the candidate
        // type is classified by the name lists below. A type in neither list faces only the total
        // limit.
        Entity[] entities = chunk.getEntities();
        int totalEntities = entities.length;
        
        if (totalEntities >= configManager.getMaxEntitiesPerChunk()) {
            return true;
        }
        
        // Check specific entity type limits
        if (isMonsterType(entityType)) {
            // Only the category that matches the type is counted, so this needs at most one pass
            // over the array after the total check.
            int mobs = 0;
            for (Entity entity : entities) {
                if (entity instanceof Monster) {
                    mobs++;
                }
            }
            return mobs >= configManager.getMaxMobsPerChunk();
        }
        
        if (isAnimalType(entityType)) {
            int animals = 0;
            for (Entity entity : entities) {
                if (entity instanceof Animals) {
                    animals++;
                }
            }
            return animals >= configManager.getMaxAnimalsPerChunk();
        }
        
        return false;
    }
    
    /**
     * Only these names count as monsters here. A type left off the list is not mob-limited by
     * isEntityTypeOverLimit, even if its entities are Monster instances.
     */
    private boolean isMonsterType(EntityType entityType) {
        String typeName = entityType.name();
        return typeName.equals("ZOMBIE") ||
               typeName.equals("SKELETON") ||
               typeName.equals("CREEPER") ||
               typeName.equals("SPIDER") ||
               typeName.equals("ENDERMAN") ||
               typeName.equals("WITCH") ||
               typeName.equals("BLAZE") ||
               typeName.equals("GHAST") ||
               typeName.equals("SLIME") ||
               typeName.equals("ENDERMITE") ||
               typeName.equals("SILVERFISH") ||
               typeName.equals("PHANTOM") ||
               typeName.equals("DROWNED") ||
               typeName.equals("HUSK") ||
               typeName.equals("STRAY") ||
               typeName.equals("WITHER_SKELETON") ||
               typeName.equals("ZOMBIFIED_PIGLIN") ||
               typeName.equals("PIGLIN") ||
               typeName.equals("PIGLIN_BRUTE") ||
               typeName.equals("HOGLIN") ||
               typeName.equals("ZOGLIN") ||
               typeName.equals("MAGMA_CUBE") ||
               typeName.equals("VEX") ||
               typeName.equals("EVOKER") ||
               typeName.equals("VINDICATOR") ||
               typeName.equals("PILLAGER") ||
               typeName.equals("RAVAGER") ||
               typeName.equals("GUARDIAN") ||
               typeName.equals("ELDER_GUARDIAN") ||
               typeName.equals("SHULKER");
    }
    
    /**
     * A name with no constant on the running server never matches, so that type falls through to
     * the total-only check.
     */
    private boolean isAnimalType(EntityType entityType) {
        String typeName = entityType.name();
        return typeName.equals("COW") ||
               typeName.equals("PIG") ||
               typeName.equals("SHEEP") ||
               typeName.equals("CHICKEN") ||
               typeName.equals("HORSE") ||
               typeName.equals("RABBIT") ||
               typeName.equals("WOLF") ||
               typeName.equals("OCELOT") ||
               typeName.equals("DONKEY") ||
               typeName.equals("MULE") ||
               typeName.equals("LLAMA") ||
               typeName.equals("CAT") ||
               typeName.equals("PARROT") ||
               typeName.equals("FOX") ||
               typeName.equals("BEE") ||
               typeName.equals("TURTLE") ||
               typeName.equals("PANDA") ||
               typeName.equals("POLAR_BEAR") ||
               typeName.equals("MUSHROOM_COW") ||
               typeName.equals("GOAT") ||
               typeName.equals("AXOLOTL");
    }
}
