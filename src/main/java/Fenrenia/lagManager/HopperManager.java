package Fenrenia.lagManager;

/**
 * Tries to push the configured hopper interval into the running server's config through
 * reflection; on servers without it, this only logs.
 */
public class HopperManager {
    
    private final LagManager plugin;
    private final ConfigManager configManager;
    
    public HopperManager(LagManager plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }
    
    public void initialize() {
        if (!configManager.isHopperManagementEnabled()) {
            if (configManager.isDebugEnabled()) {
                plugin.getLogger().info("Hopper management is disabled");
            }
            return;
        }
        
        // Try to set the hopper tick rate
        try {
            // Failures are logged rather than thrown, so a bad hopper setup never stops the plugin
            // from enabling.
            setHopperTickRate();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to set hopper tick rate: " + e.getMessage());
            if (configManager.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }
    
    private void setHopperTickRate() {
        int tickInterval = configManager.getHopperTickInterval();
        
        try {
            // Try to access Paper API for hopper transfer rate
            if (isPaperServer()) {
                Object paperConfig = getPaperConfig();
                if (paperConfig != null) {
                    // Set hopper transfer rate
                    if (setHopperTransferRate(paperConfig, tickInterval)) {
                        plugin.getLogger().info("Set hopper tick interval to: " + tickInterval);
                    }
                    return;
                }
            }
            
            // Fallback: Just log the configuration
            plugin.getLogger().warning("Cannot set hopper tick rate - Paper API not available");
            plugin.getLogger().info("Hopper tick interval would be set to: " + tickInterval + " (if supported)");
            
        } catch (Exception e) {
            plugin.getLogger().warning("Error setting hopper tick rate: " + e.getMessage());
            if (configManager.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }
    
    private boolean isPaperServer() {
        try {
            // The old config class is tried first, then the newer one; either one counts as a
            // match.
            Class.forName("com.destroystokyo.paper.PaperConfig");
            return true;
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("io.papermc.paper.configuration.GlobalConfiguration");
                return true;
            } catch (ClassNotFoundException e2) {
                return false;
            }
        }
    }
    
    private Object getPaperConfig() {
        try {
            Class<?> globalConfigClass = Class.forName("io.papermc.paper.configuration.GlobalConfiguration");
            // A static "get" is invoked with a null target; any failure falls through to the old
            // class.
            return globalConfigClass.getMethod("get").invoke(null);
        } catch (Exception e) {
            try {
                // Fallback to old PaperConfig. Returns the Class object itself, not an instance;
                // setHopperTransferRate then reflects on that class and sets its static field.
                return Class.forName("com.destroystokyo.paper.PaperConfig");
            } catch (Exception e2) {
                return null;
            }
        }
    }
    
    private boolean setHopperTransferRate(Object config, int tickInterval) {
        try {
            Class<?> configClass = config instanceof Class ? (Class<?>) config : config.getClass();
            
            // Try new Paper configuration
            try {
                Object hopperConfig = configClass.getMethod("getHoppers").invoke(config);
                if (hopperConfig != null) {
                    Class<?> hopperConfigClass = hopperConfig.getClass();
                    // Looks the setter up by exact name with an int parameter; a differently named
                    // or typed member drops to the field attempt.
                    hopperConfigClass.getMethod("setTransferCooldown", int.class).invoke(hopperConfig, tickInterval);
                    plugin.getLogger().info("Successfully set hopper transfer cooldown to: " + tickInterval);
                    return true;
                }
            } catch (Exception e) {
                // Continue to try other methods
            }
            
            // Try to access hopper transfer rate directly
            try {
                // Needs a public int field named hopperTransfer on the config's class.
                configClass.getField("hopperTransfer").setInt(config, tickInterval);
                plugin.getLogger().info("Successfully set hopper transfer rate to: " + tickInterval);
                return true;
            } catch (Exception e) {
                // Continue
            }
            
            // Reached when both attempts fail; setHopperTickRate then logs no success.
            plugin.getLogger().warning("Could not find method to set hopper transfer rate");
            
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to set hopper transfer rate: " + e.getMessage());
            if (configManager.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    // Method to get current hopper tick interval
    public int getHopperTickInterval() {
        return configManager.getHopperTickInterval();
    }
    
    // Method to check if hopper management is enabled
    public boolean isEnabled() {
        return configManager.isHopperManagementEnabled();
    }
    
    // Method to reload hopper settings
    public void reload() {
        // Reads the interval again and reapplies it; when disabled, it returns without resetting a
        // value set earlier.
        initialize();
    }
    
    // Method to get hopper information
    public String getHopperInfo() {
        if (!isEnabled()) {
            return "Hopper management is disabled";
        }
        
        int interval = getHopperTickInterval();
        // Reports class presence only, not whether the interval was actually applied.
        String status = isPaperServer() ? "Paper server detected" : "Paper server not detected";
        
        return String.format("Hopper tick interval: %d (%s)", interval, status);
    }
}
