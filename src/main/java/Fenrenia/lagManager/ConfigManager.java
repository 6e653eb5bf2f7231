/*
 * Exposes the plugin's YAML configuration as typed getters, each reading one dotted key and
 * falling back to a hard-coded default when the key is absent. The constructor runs loadConfig, so
 * the cached configuration is in place before any getter is called; calling loadConfig again swaps
 * in a freshly read copy. Getters read that cached object on every call, so callers see new values
 * after a reload without holding their own copies. Message getters return raw text with '&' color
 * codes and {placeholders}; only getPrefix translates colors, and getFormattedMessage joins the
 * prefix to a translated message.
 */
package Fenrenia.lagManager;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {
    
    private final JavaPlugin plugin;
    /**
     * Not final because loadConfig replaces it. The getters dereference it without a null check,
     * so they rely on the constructor having loaded it.
     */
    private FileConfiguration config;
    
    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        loadConfig();
    }
    
    public void loadConfig() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists yet, so edits
        // on disk are kept. reloadConfig then rereads the file, and getConfig afterwards returns
        // that fresh copy rather than one cached from an earlier load.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    // TPS Monitor settings
    public int getTpsCheckInterval() {
        // The default is 100; no unit is applied here, and callers decide how to interpret it.
        return config.getInt("tps.check-interval", 100);
    }
    
    public double getTpsWarningThreshold() {
        // The warning default of 18.0 sits above the critical default of 15.0. Nothing here checks
        // that a configured file keeps that order.
        return config.getDouble("tps.warning-threshold", 18.0);
    }
    
    public double getTpsCriticalThreshold() {
        return config.getDouble("tps.critical-threshold", 15.0);
    }
    
    public boolean isTpsWarningsEnabled() {
        return config.getBoolean("tps.send-warnings", true);
    }
    
    // Cleanup settings
    public boolean isCleanupEnabled() {
        return config.getBoolean("cleanup.enabled", true);
    }
    
    public int getCleanupInterval() {
        // The interval and warning-time values are returned as plain ints with no range checks, so
        // zero or negative values pass through to callers.
        return config.getInt("cleanup.interval", 10);
    }
    
    public int getCleanupWarningTime() {
        return config.getInt("cleanup.warning-time", 30);
    }
    
    public boolean shouldCleanDroppedItems() {
        return config.getBoolean("cleanup.items.dropped-items", true);
    }
    
    public boolean shouldCleanArrows() {
        return config.getBoolean("cleanup.items.arrows", true);
    }
    
    public boolean shouldCleanSnowballs() {
        return config.getBoolean("cleanup.items.snowballs", true);
    }
    
    public boolean shouldCleanEggs() {
        return config.getBoolean("cleanup.items.eggs", true);
    }
    
    public boolean shouldCleanExperienceOrbs() {
        return config.getBoolean("cleanup.items.experience-orbs", true);
    }
    
    public boolean shouldCleanFireworks() {
        return config.getBoolean("cleanup.items.fireworks", true);
    }
    
    public boolean shouldCleanTridents() {
        // Tridents, boats, minecarts, item frames, armor stands and paintings default to false, so
        // they are only cleaned once the file enables them. The other item types default to true.
        return config.getBoolean("cleanup.items.tridents", false);
    }
    
    public boolean shouldCleanPotions() {
        return config.getBoolean("cleanup.items.potions", true);
    }
    
    public boolean shouldCleanBoats() {
        return config.getBoolean("cleanup.items.boats", false);
    }
    
    public boolean shouldCleanMinecarts() {
        return config.getBoolean("cleanup.items.minecarts", false);
    }
    
    public boolean shouldCleanItemFrames() {
        return config.getBoolean("cleanup.items.item-frames", false);
    }
    
    public boolean shouldCleanArmorStands() {
        return config.getBoolean("cleanup.items.armor-stands", false);
    }
    
    public boolean shouldCleanPaintings() {
        return config.getBoolean("cleanup.items.paintings", false);
    }
    
    // Advanced cleanup settings
    public int getMaxItemAge() {
        return config.getInt("cleanup.advanced.max-item-age", 300);
    }
    
    public int getMaxEntityAge() {
        return config.getInt("cleanup.advanced.max-entity-age", 600);
    }
    
    public boolean shouldCleanOnlyIfServerLagging() {
        // When the key is absent, only-when-lagging is off. Its companion threshold below defaults
        // to 18.0, the same as the TPS warning default.
        return config.getBoolean("cleanup.advanced.only-when-lagging", false);
    }
    
    public double getCleanupTpsThreshold() {
        return config.getDouble("cleanup.advanced.tps-threshold", 18.0);
    }
    
    public boolean shouldProtectNamedItems() {
        return config.getBoolean("cleanup.protect-named-items", true);
    }
    
    public int getProtectRecentDeathItemsTime() {
        return config.getInt("cleanup.protect-recent-death-items", 300);
    }
    
    // Entity Limiter settings
    public boolean isEntityLimiterEnabled() {
        return config.getBoolean("entity-limiter.enabled", true);
    }
    
    public int getMaxEntitiesPerChunk() {
        return config.getInt("entity-limiter.max-entities-per-chunk", 50);
    }
    
    public int getMaxMobsPerChunk() {
        return config.getInt("entity-limiter.max-mobs-per-chunk", 30);
    }
    
    public int getMaxAnimalsPerChunk() {
        return config.getInt("entity-limiter.max-animals-per-chunk", 20);
    }
    
    public boolean shouldLimitEntity(String entityType) {
        // The key is built from the caller's string, so the path is case-sensitive. EntityLimiter
        // passes enum names, giving for example "entity-limiter.limit.ZOMBIE". Any type not listed
        // in the file reads as false and is not limited.
        return config.getBoolean("entity-limiter.limit." + entityType, false);
    }
    
    // Hopper Manager settings
    public boolean isHopperManagementEnabled() {
        return config.getBoolean("hopper.enabled", true);
    }
    
    public int getHopperTickInterval() {
        return config.getInt("hopper.tick-interval", 12);
    }
    
    // Chunk Unloader settings
    public boolean isChunkUnloaderEnabled() {
        return config.getBoolean("chunk-unloader.enabled", true);
    }
    
    public int getChunkUnloaderCheckInterval() {
        return config.getInt("chunk-unloader.check-interval", 60);
    }
    
    public int getChunkInactivityTime() {
        // The default inactivity time is 300, and spawn protection covers a default radius of 5.
        // Both are returned unvalidated.
        return config.getInt("chunk-unloader.inactivity-time", 300);
    }
    
    public boolean shouldProtectSpawnChunks() {
        return config.getBoolean("chunk-unloader.protect-spawn-chunks", true);
    }
    
    public int getSpawnProtectionRadius() {
        return config.getInt("chunk-unloader.spawn-protection-radius", 5);
    }
    
    // Messages
    public String getPrefix() {
        // The prefix is the only message getter that runs formatMessage itself, so it comes back
        // already colored.
        return formatMessage(config.getString("messages.prefix", "&8[&cLag&fManager&8] "));
    }
    
    public String getTpsCurrentMessage() {
        // The {tps}, {memory} and {max_memory} placeholders are left untouched here; the caller
        // must replace them before sending.
        return config.getString("messages.tps.current", "&aTPS: &f{tps} &7| &aMemory: &f{memory}MB / {max_memory}MB");
    }
    
    public String getTpsWarningMessage() {
        return config.getString("messages.tps.warning", "&cWaarschuwing: TPS is laag! &7({tps})");
    }
    
    public String getTpsCriticalMessage() {
        return config.getString("messages.tps.critical", "&4Kritiek: Server heeft ernstige lag! &7({tps})");
    }
    
    public String getCleanupWarningMessage() {
        return config.getString("messages.cleanup.warning", "&eAuto cleanup start in &c{time} &eseconden...");
    }
    
    public String getCleanupCompletedMessage() {
        return config.getString("messages.cleanup.completed", "&aCleanup voltooid! &f{count} &aitems verwijderd.");
    }
    
    public String getCleanupManualMessage() {
        return config.getString("messages.cleanup.manual", "&aHandmatige cleanup uitgevoerd! &f{count} &aitems verwijderd.");
    }
    
    public String getEntityLimiterMessage() {
        return config.getString("messages.entity-limiter.spawn-prevented", "&7Entity spawn voorkomen: te veel entities in chunk ({count}/{max})");
    }
    
    public String getStatusHeaderMessage() {
        return config.getString("messages.status.header", "&8&m----------&r &cLag&fManager Status &8&m----------");
    }
    
    public String getStatusTpsMessage() {
        return config.getString("messages.status.tps", "&aTPS: &f{tps}");
    }
    
    public String getStatusMemoryMessage() {
        return config.getString("messages.status.memory", "&aMemory: &f{memory}MB / {max_memory}MB");
    }
    
    public String getStatusEntitiesMessage() {
        return config.getString("messages.status.entities", "&aEntities: &f{entities}");
    }
    
    public String getStatusChunksMessage() {
        return config.getString("messages.status.chunks", "&aLoaded Chunks: &f{chunks}");
    }
    
    public String getStatusPlayersMessage() {
        return config.getString("messages.status.players", "&aSpelers Online: &f{players}");
    }
    
    public String getReloadMessage() {
        return config.getString("messages.commands.reload", "&aConfig herladen!");
    }
    
    public String getNoPermissionMessage() {
        return config.getString("messages.commands.no-permission", "&cJe hebt geen toestemming voor dit commando!");
    }
    
    public String getUnknownCommandMessage() {
        return config.getString("messages.commands.unknown-command", "&cOnbekend commando! Gebruik &f/lm help");
    }
    
    public String getHelpHeaderMessage() {
        return config.getString("messages.help.header", "&8&m----------&r &cLag&fManager Help &8&m----------");
    }
    
    public String getHelpReloadMessage() {
        return config.getString("messages.help.reload", "&f/lm reload &7- Herlaad de config");
    }
    
    public String getHelpTpsMessage() {
        return config.getString("messages.help.tps", "&f/lm tps &7- Bekijk TPS en memory");
    }
    
    public String getHelpClearMessage() {
        return config.getString("messages.help.clear", "&f/lm clear &7- Forceer cleanup");
    }
    
    public String getHelpStatusMessage() {
        return config.getString("messages.help.status", "&f/lm status &7- Bekijk server status");
    }
    
    // Debug settings
    public boolean isDebugEnabled() {
        // EntityLimiter logs only when both debug.enabled and log-entity-spawns are true, so
        // either flag alone produces no spawn logs there.
        return config.getBoolean("debug.enabled", false);
    }
    
    public boolean shouldLogEntitySpawns() {
        return config.getBoolean("debug.log-entity-spawns", false);
    }
    
    public boolean shouldLogCleanupEvents() {
        return config.getBoolean("debug.log-cleanup-events", false);
    }
    
    public boolean shouldLogRedstoneEvents() {
        return config.getBoolean("debug.log-redstone-events", false);
    }
    
    // Redstone Monitor settings
    public boolean isRedstoneMonitoringEnabled() {
        return config.getBoolean("redstone-monitor.enabled", true);
    }
    
    public double getRedstoneSignalThreshold() {
        // The defaults rise from signal (20.0) to warning (30.0) to critical (50.0). Their meaning
        // depends on code that reads them.
        return config.getDouble("redstone-monitor.signal-threshold", 20.0);
    }
    
    public double getRedstoneWarningThreshold() {
        return config.getDouble("redstone-monitor.warning-threshold", 30.0);
    }
    
    public double getRedstoneCriticalThreshold() {
        return config.getDouble("redstone-monitor.critical-threshold", 50.0);
    }
    
    public boolean shouldAutoDisableLaggyRedstone() {
        return config.getBoolean("redstone-monitor.auto-disable", false);
    }
    
    public int getRedstoneCheckInterval() {
        return config.getInt("redstone-monitor.check-interval", 10);
    }
    
    public int getRedstoneFarmClusterRadius() {
        return config.getInt("redstone-monitor.farm-cluster-radius", 16);
    }
    
    public String formatMessage(String message) {
        // Every '&' is replaced, whatever follows it. For example, "&aHi & bye" becomes "§aHi §
        // bye". A null message would throw on the replace call.
        return message.replace("&", "§");
    }
    
    public String getFormattedMessage(String message) {
        // getPrefix is already translated, so only the message is formatted here. With the default
        // prefix, "&aDone" becomes "§8[§cLag§fManager§8] §aDone".
        return getPrefix() + formatMessage(message);
    }
}
