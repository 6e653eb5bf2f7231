/*
 * Bukkit plugin entry point that loads the shared ConfigManager, builds every lag-control
 * component with it, starts those that run background tasks, then registers listeners and the
 * lagmanager command. The order matters: each component constructor receives configManager, and
 * registerEvents and registerCommands skip any component field that is still null. Player death,
 * move, join and world-change events are forwarded to AutoCleanup and ChunkUnloader. On disable,
 * the four components that have stop methods are stopped. Other classes, such as
 * LagManagerCommand, reach the components through the public getters.
 */
package Fenrenia.lagManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class LagManager extends JavaPlugin implements Listener {

    // Manager instances
    private ConfigManager configManager;
    /**
     * Component fields stay null until initializeComponents reaches them. If an earlier step
     * throws, the later fields remain null, which is why onDisable, reloadComponents and every
     * event handler check for null first.
     */
    private TPSMonitor tpsMonitor;
    private AutoCleanup autoCleanup;
    private EntityLimiter entityLimiter;
    private HopperManager hopperManager;
    private ChunkUnloader chunkUnloader;
    private RedstoneMonitor redstoneMonitor;
    private UpdateChecker updateChecker;
    private LagManagerCommand commandHandler;

    @Override
    public void onEnable() {
        getLogger().info("Starting LagManager v" + getPluginMeta().getVersion());
        getLogger().info("Author: ExampleDev");

        // Any exception from config loading, component setup or registration lands in one catch
        // block, which logs it and disables the plugin.
        try {
            // Initialize configuration
            configManager = new ConfigManager(this);
            getLogger().info("Configuration loaded successfully");

            // Initialize components
            initializeComponents();

            // Register events
            registerEvents();

            // Register commands
            registerCommands();

            getLogger().info("LagManager enabled successfully!");

        } catch (Exception e) {
            getLogger().severe("Failed to enable LagManager: " + e.getMessage());
            e.printStackTrace();
            // Disabling the plugin runs onDisable, which stops only the tasks that were started
            // before the failure, thanks to its null checks.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("Disabling LagManager...");

        // All four stop calls share one try block, so an exception from one of them skips the
        // stops that follow it.
        try {
            // Stop all monitoring tasks
            if (tpsMonitor != null) {
                tpsMonitor.stopMonitoring();
            }

            if (autoCleanup != null) {
                autoCleanup.stopCleanup();
            }

            if (chunkUnloader != null) {
                chunkUnloader.stopUnloader();
            }

            if (redstoneMonitor != null) {
                redstoneMonitor.stopMonitoring();
            }

            getLogger().info("LagManager disabled successfully");

        } catch (Exception e) {
            getLogger().severe("Error during plugin disable: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Initialize all plugin components
     */
    private void initializeComponents() {
        // Initialize TPS Monitor
        tpsMonitor = new TPSMonitor(this, configManager);
        // Each component with a task is started right after it is built, so its task is running
        // before listeners and commands are registered.
        tpsMonitor.startMonitoring();
        getLogger().info("TPS Monitor initialized");

        // Initialize Auto Cleanup
        autoCleanup = new AutoCleanup(this, configManager);
        autoCleanup.startCleanup();
        getLogger().info("Auto Cleanup initialized");

        // Initialize Entity Limiter
        entityLimiter = new EntityLimiter(this, configManager);
        // EntityLimiter has no start call; it acts only through the listener registration in
        // registerEvents.
        getLogger().info("Entity Limiter initialized");

        // Initialize Hopper Manager
        hopperManager = new HopperManager(this, configManager);
        hopperManager.initialize();
        getLogger().info("Hopper Manager initialized");

        // Initialize Chunk Unloader
        chunkUnloader = new ChunkUnloader(this, configManager);
        chunkUnloader.startUnloader();
        getLogger().info("Chunk Unloader initialized");

        // Initialize Redstone Monitor
        redstoneMonitor = new RedstoneMonitor(this, configManager);
        redstoneMonitor.startMonitoring();
        getLogger().info("Redstone Monitor initialized");

        // Initialize Command Handler
        commandHandler = new LagManagerCommand(this, configManager);
        getLogger().info("Command Handler initialized");

        // Initialize Update Checker
        updateChecker = new UpdateChecker(this);
        // Runs on every enable. The update command calls checkForUpdateNow instead.
        updateChecker.checkForUpdate();
        getLogger().info("Update Checker initialized");
    }

    /**
     * Register event listeners
     */
    private void registerEvents() {
        // Register main plugin events
        getServer().getPluginManager().registerEvents(this, this);

        // Register component events
        if (entityLimiter != null) {
            // The plugin itself was registered just above so that its own @EventHandler methods
            // receive events; EntityLimiter and RedstoneMonitor each listen separately.
            getServer().getPluginManager().registerEvents(entityLimiter, this);
        }

        if (redstoneMonitor != null) {
            getServer().getPluginManager().registerEvents(redstoneMonitor, this);
        }

        getLogger().info("Event listeners registered");
    }

    /**
     * Register commands
     */
    private void registerCommands() {
        if (commandHandler != null) {
            // getCommand returns null when lagmanager is not declared in the plugin descriptor.
            // The resulting NullPointerException reaches onEnable's catch and disables the plugin.
            getCommand("lagmanager").setExecutor(commandHandler);
            getCommand("lagmanager").setTabCompleter(commandHandler);
            getLogger().info("Commands registered");
        }
    }

    /**
     * Reload all plugin components
     */
    public void reloadComponents() {
        // Expects ConfigManager to be reloaded already, as handleReload does by calling loadConfig
        // first. EntityLimiter, the command handler and the update checker are not reloaded here.
        // Exceptions are logged and not rethrown, so the caller still reports success.
        getLogger().info("Reloading LagManager components...");

        try {
            // Reload TPS Monitor
            if (tpsMonitor != null) {
                tpsMonitor.reload();
            }

            // Reload Auto Cleanup
            if (autoCleanup != null) {
                autoCleanup.reload();
            }

            // Reload Hopper Manager
            if (hopperManager != null) {
                hopperManager.reload();
            }

            // Reload Chunk Unloader
            if (chunkUnloader != null) {
                chunkUnloader.reload();
            }

            // Reload Redstone Monitor
            if (redstoneMonitor != null) {
                redstoneMonitor.reload();
            }

            getLogger().info("Components reloaded successfully");

        } catch (Exception e) {
            getLogger().severe("Error reloading components: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handle player death events
     * @param event Player death event
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The dying player is passed to AutoCleanup; if initialization failed before AutoCleanup
        // was created, deaths are ignored.
        if (autoCleanup != null) {
            autoCleanup.recordPlayerDeath(event.getEntity());
        }
    }

    /**
     * Handle player movement events for chunk management
     * @param event Player move event
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (chunkUnloader != null) {
            // Only process if player moved to a different chunk
            if (event.getFrom().getChunk() != event.getTo().getChunk()) {
                chunkUnloader.markChunkActive(event.getTo().getChunk());
            }
        }
    }

    /**
     * Handle player join events
     * @param event Player join event
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (chunkUnloader != null) {
            // Joining and changing worlds do not count as chunk-crossing moves, so the chunk at
            // the player's arrival location is marked here.
            chunkUnloader.markChunkActive(event.getPlayer().getLocation().getChunk());
        }
    }

    /**
     * Handle player world change events
     * @param event Player changed world event
     */
    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        if (chunkUnloader != null) {
            chunkUnloader.markChunkActive(event.getPlayer().getLocation().getChunk());
        }
    }

    // Getters for other classes to access managers
    public ConfigManager getConfigManager() {
        // These getters return null for any component that onEnable did not reach, so callers such
        // as LagManagerCommand check the result.
        return configManager;
    }

    public TPSMonitor getTpsMonitor() {
        return tpsMonitor;
    }

    public AutoCleanup getAutoCleanup() {
        return autoCleanup;
    }

    public EntityLimiter getEntityLimiter() {
        return entityLimiter;
    }

    public HopperManager getHopperManager() {
        return hopperManager;
    }

    public ChunkUnloader getChunkUnloader() {
        return chunkUnloader;
    }

    public RedstoneMonitor getRedstoneMonitor() {
        return redstoneMonitor;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
