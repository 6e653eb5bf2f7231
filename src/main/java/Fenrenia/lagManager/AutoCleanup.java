/*
 * Periodically removes loose entities from every loaded world under config-driven rules, and
 * broadcasts a warning before each pass. startCleanup sets up a repeating timer. Each time it
 * fires, it broadcasts the warning and schedules a one-shot task that runs performCleanup after
 * the warning delay. Every entity goes through shouldRemoveEntity, which applies protections
 * first, then per-type toggles and an age limit, optionally only while TPS is below a threshold.
 * Deaths passed to recordPlayerDeath shield nearby dropped items for a configured time, and the
 * two death maps share keys and are pruned after each pass.
 */
package Fenrenia.lagManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Vehicle;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AutoCleanup {
    
    private final LagManager plugin;
    private final ConfigManager configManager;
    
    /**
     * Repeating timer whose only job is to start a warning cycle.
     */
    private BukkitTask cleanupTask;
    /**
     * Pending one-shot removal task, replaced on every cycle.
     */
    private BukkitTask warningTask;
    /**
     * Maps player UUID to the wall-clock millis of that player's last death, so a later death
     * overwrites the earlier one.
     */
    private final Map<UUID, Long> recentDeaths = new HashMap<>();
    /** Maps player UUID to the location of that player's last death. */
    private final Map<UUID, Location> recentDeathLocations = new HashMap<>();
    
    public AutoCleanup(LagManager plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }
    
    /**
     * When cleanup is disabled this returns before stopCleanup, so tasks already running are left
     * alone; reload cancels them first for that reason.
     */
    public void startCleanup() {
        if (!configManager.isCleanupEnabled()) {
            return;
        }
        
        stopCleanup(); // Stop any existing tasks
        
        int intervalMinutes = configManager.getCleanupInterval();
        // At 20 ticks per second, 5 minutes gives 5 * 20 * 60 = 6000 ticks. The value is used as
        // both delay and period, so the first warning comes one full interval after start.
        int intervalTicks = intervalMinutes * 20 * 60; // Convert minutes to ticks
        
        cleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Only warns here; entities are removed warningTime seconds later by the task this
                // schedules.
                scheduleCleanupWarning();
            }
        }.runTaskTimer(plugin, intervalTicks, intervalTicks);
        
        if (configManager.isDebugEnabled()) {
            plugin.getLogger().info("Auto cleanup started with interval: " + intervalMinutes + " minutes");
        }
    }
    
    /**
     * The null checks allow calls when nothing is running, and nulling the fields lets a later
     * start begin fresh.
     */
    public void stopCleanup() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
        
        if (warningTask != null) {
            warningTask.cancel();
            warningTask = null;
        }
    }
    
    private void scheduleCleanupWarning() {
        int warningTime = configManager.getCleanupWarningTime();
        String warningMessage = configManager.getCleanupWarningMessage()
            .replace("{time}", String.valueOf(warningTime));
        
        Bukkit.getServer().broadcast(Component.text(configManager.getFormattedMessage(warningMessage)));
        
        // The delay is in ticks, so a 30 s warning gives 30 * 20 = 600 ticks before performCleanup
        // runs.
        warningTask = new BukkitRunnable() {
            @Override
            public void run() {
                performCleanup();
            }
        }.runTaskLater(plugin, warningTime * 20); // Convert seconds to ticks
    }
    
    /**
     * Sums removals over all worlds, then prunes expired death records, then broadcasts the total
     * in place of {count}.
     */
    private void performCleanup() {
        int removedCount = 0;
        
        // Clean up all worlds
        for (World world : Bukkit.getWorlds()) {
            removedCount += cleanupWorld(world);
        }
        
        // Clean up death records
        cleanupDeathRecords();
        
        String completionMessage = configManager.getCleanupCompletedMessage()
            .replace("{count}", String.valueOf(removedCount));
        
        Bukkit.getServer().broadcast(Component.text(configManager.getFormattedMessage(completionMessage)));
        
        if (configManager.isDebugEnabled() && configManager.shouldLogCleanupEvents()) {
            plugin.getLogger().info("Auto cleanup completed: " + removedCount + " entities removed");
        }
    }
    
    /**
     * Candidates are collected first and removed in a second loop, so no entity is removed while
     * the world's entity list is being iterated.
     */
    private int cleanupWorld(World world) {
        int removed = 0;
        List<Entity> toRemove = new ArrayList<>();
        
        for (Entity entity : world.getEntities()) {
            if (shouldRemoveEntity(entity)) {
                toRemove.add(entity);
            }
        }
        
        for (Entity entity : toRemove) {
            entity.remove();
            removed++;
        }
        
        return removed;
    }
    
    /**
     * Protections run before any type rule, so a custom-named boat (when name protection is on), a
     * tamed animal or a minecart carrying a passenger is kept even when its type's cleanup is on.
     * Items always go to shouldRemoveItem. Other listed types need their own toggle and use the
     * entity age limit, and anything unmatched, such as mobs, is kept.
     */
    private boolean shouldRemoveEntity(Entity entity) {
        // Protect players
        if (entity instanceof Player) {
            return false;
        }
        
        // Protect named entities
        if (configManager.shouldProtectNamedItems()) {
            if (entity.customName() != null) {
                return false;
            }
        }
        
        // Protect tamed animals
        if (entity instanceof Tameable) {
            Tameable tameable = (Tameable) entity;
            if (tameable.isTamed()) {
                return false;
            }
        }
        
        // Protect vehicles with passengers
        if (entity instanceof Vehicle && !((Vehicle) entity).isEmpty()) {
            return false;
        }
        
        // Check specific entity types
        if (entity instanceof Item) {
            return shouldRemoveItem((Item) entity);
        }
        
        if (entity instanceof Arrow && configManager.shouldCleanArrows()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (entity instanceof Snowball && configManager.shouldCleanSnowballs()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (entity instanceof Egg && configManager.shouldCleanEggs()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (entity instanceof ExperienceOrb && configManager.shouldCleanExperienceOrbs()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        // From here on, types are matched by their EntityType name string rather than by
        // instanceof.
        if (isFirework(entity) && configManager.shouldCleanFireworks()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (isTrident(entity) && configManager.shouldCleanTridents()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (isPotion(entity) && configManager.shouldCleanPotions()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (entity instanceof Boat && configManager.shouldCleanBoats()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (isMinecart(entity) && configManager.shouldCleanMinecarts()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (isItemFrame(entity) && configManager.shouldCleanItemFrames()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (isArmorStand(entity) && configManager.shouldCleanArmorStands()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        if (isPainting(entity) && configManager.shouldCleanPaintings()) {
            return shouldRemoveByAge(entity, configManager.getMaxEntityAge());
        }
        
        return false;
    }
    
    /**
     * The dropped-items toggle gates everything. Name protection also checks the stack's display
     * name, so renamed items are kept. Death proximity comes next, and the item age limit is
     * checked last.
     */
    private boolean shouldRemoveItem(Item item) {
        if (!configManager.shouldCleanDroppedItems()) {
            return false;
        }
        
        // Protect named items
        if (configManager.shouldProtectNamedItems()) {
            if (item.customName() != null || 
                (item.getItemStack().hasItemMeta() && item.getItemStack().getItemMeta().hasDisplayName())) {
                return false;
            }
        }
        
        // Protect items from recent deaths
        if (isFromRecentDeath(item)) {
            return false;
        }
        
        return shouldRemoveByAge(item, configManager.getMaxItemAge());
    }
    
    /**
     * Protects an item if it lies within 50 blocks of where a player died recently, wherever that
     * player is now.
     */
    private boolean isFromRecentDeath(Item item) {
        if (recentDeaths.isEmpty()) {
            return false;
        }
        
        // Example: a protection time of 300 s gives 300000 ms, so a death 120000 ms ago still
        // protects. Worlds are compared first because Location.distance throws for locations in
        // different worlds.
        long currentTime = System.currentTimeMillis();
        int protectionTime = configManager.getProtectRecentDeathItemsTime() * 1000; // Convert to milliseconds
        
        for (Map.Entry<UUID, Long> entry : recentDeaths.entrySet()) {
            long deathTime = entry.getValue();
            if (currentTime - deathTime < protectionTime) {
                // Check if item is near the location where a player died recently
                Location deathLocation = recentDeathLocations.get(entry.getKey());
                if (item.getLocation().getWorld() == deathLocation.getWorld()) {
                    double distance = item.getLocation().distance(deathLocation);
                    if (distance < 50) { // Within 50 blocks
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Stores where the player is at call time, overwriting any earlier death for that UUID in both
     * maps.
     */
    public void recordPlayerDeath(Player player) {
        recentDeaths.put(player.getUniqueId(), System.currentTimeMillis());
        recentDeathLocations.put(player.getUniqueId(), player.getLocation());
        
        if (configManager.isDebugEnabled() && configManager.shouldLogCleanupEvents()) {
            plugin.getLogger().info("Recorded death for player: " + player.getName());
        }
    }
    
    /**
     * Drops deaths older than the window (strictly greater, so one exactly at the limit survives
     * until the next pass). It then keeps only locations whose UUID is still in recentDeaths, so
     * both maps hold the same keys.
     */
    private void cleanupDeathRecords() {
        long currentTime = System.currentTimeMillis();
        int protectionTime = configManager.getProtectRecentDeathItemsTime() * 1000;
        
        recentDeaths.entrySet().removeIf(entry -> 
            currentTime - entry.getValue() > protectionTime);
        recentDeathLocations.keySet().retainAll(recentDeaths.keySet());
    }
    
    /**
     * Same scan and pruning as the scheduled pass, but with no warning or broadcast; the count is
     * returned to the caller.
     */
    public int performManualCleanup() {
        int removedCount = 0;
        
        for (World world : Bukkit.getWorlds()) {
            removedCount += cleanupWorld(world);
        }
        
        cleanupDeathRecords();
        
        if (configManager.isDebugEnabled() && configManager.shouldLogCleanupEvents()) {
            plugin.getLogger().info("Manual cleanup completed: " + removedCount + " entities removed");
        }
        
        return removedCount;
    }
    
    /**
     * With lag-only mode on, a TPS at or above the threshold keeps every entity; if no monitor
     * exists, the age check still runs. Integer division truncates: 1219 ticks is 60 s, so a max
     * age of 60 needs at least 1220 ticks (61 s) before removal.
     */
    private boolean shouldRemoveByAge(Entity entity, int maxAge) {
        // Check if server is lagging (if required)
        if (configManager.shouldCleanOnlyIfServerLagging()) {
            TPSMonitor tpsMonitor = plugin.getTpsMonitor();
            if (tpsMonitor != null && tpsMonitor.getCurrentTPS() >= configManager.getCleanupTpsThreshold()) {
                return false;
            }
        }
        
        int entityAge = entity.getTicksLived() / 20; // Convert ticks to seconds
        return entityAge > maxAge;
    }
    
    // Helper methods for entity type checking
    private boolean isFirework(Entity entity) {
        return entity.getType().name().equals("FIREWORK");
    }
    
    private boolean isTrident(Entity entity) {
        return entity.getType().name().equals("TRIDENT");
    }
    
    private boolean isPotion(Entity entity) {
        String typeName = entity.getType().name();
        return typeName.equals("SPLASH_POTION") || 
               typeName.equals("LINGERING_POTION") ||
               typeName.equals("THROWN_EXP_BOTTLE");
    }
    
    /**
     * A substring match, so every EntityType name containing MINECART counts.
     */
    private boolean isMinecart(Entity entity) {
        String typeName = entity.getType().name();
        return typeName.contains("MINECART");
    }
    
    private boolean isItemFrame(Entity entity) {
        String typeName = entity.getType().name();
        return typeName.equals("ITEM_FRAME") || typeName.equals("GLOW_ITEM_FRAME");
    }
    
    private boolean isArmorStand(Entity entity) {
        return entity.getType().name().equals("ARMOR_STAND");
    }
    
    private boolean isPainting(Entity entity) {
        return entity.getType().name().equals("PAINTING");
    }
    
    /**
     * Shows only a subset of the toggles: the Projectiles line reflects only the arrow setting and
     * Vehicles only the boat setting. The § sequences are legacy colour codes.
     */
    public String getCleanupStats() {
        StringBuilder stats = new StringBuilder();
        stats.append("§6=== Cleanup Statistieken ===\n");
        stats.append("§aItems: §f").append(configManager.shouldCleanDroppedItems() ? "Aan" : "Uit").append("\n");
        stats.append("§aProjectiles: §f").append(configManager.shouldCleanArrows() ? "Aan" : "Uit").append("\n");
        stats.append("§aVehicles: §f").append(configManager.shouldCleanBoats() ? "Aan" : "Uit").append("\n");
        stats.append("§aMax Item Age: §f").append(configManager.getMaxItemAge()).append("s\n");
        stats.append("§aMax Entity Age: §f").append(configManager.getMaxEntityAge()).append("s\n");
        stats.append("§aOnly When Lagging: §f").append(configManager.shouldCleanOnlyIfServerLagging() ? "Aan" : "Uit");
        
        return stats.toString();
    }
    
    /**
     * Stopping first cancels old tasks even if cleanup is now disabled; starting re-reads the
     * interval.
     */
    public void reload() {
        stopCleanup();
        startCleanup();
    }
}
