package Fenrenia.lagManager;

import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TPSMonitor {
    
    private final LagManager plugin;
    private final ConfigManager configManager;
    private final DecimalFormat tpsFormat = new DecimalFormat("#.##");
    private BukkitTask monitorTask;
    /**
     * Sentinel meaning no warning has been sent yet; the low-TPS branch always sends its first
     * warning while this is -1.
     */
    private double lastWarningTps = -1;
    private long lastWarningTime = 0;
    /**
     * Cooldown in milliseconds, compared against System.currentTimeMillis() deltas, so it is
     * wall-clock time, not server ticks.
     */
    private static final long WARNING_COOLDOWN = 30000; // 30 seconds between warnings
    private BukkitTask instantMonitorTask;
    /**
     * Shared latch for both warning and critical levels: once set, no further instant alert fires
     * until TPS climbs back to the warning threshold.
     */
    private boolean isInLagState = false;
    private long lagStateStartTime = 0;
    
    public TPSMonitor(LagManager plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }
    
    /**
     * Start the TPS monitoring task
     */
    public void startMonitoring() {
        // Cancelling any running tasks first keeps repeated calls from stacking duplicate timers.
        if (monitorTask != null) {
            monitorTask.cancel();
        }
        
        if (instantMonitorTask != null) {
            instantMonitorTask.cancel();
        }
        
        // Checked after cancelling, so disabling warnings in config and reloading leaves both
        // tasks stopped.
        if (!configManager.isTpsWarningsEnabled()) {
            return;
        }
        
        int interval = configManager.getTpsCheckInterval();
        // The interval is used as both the initial delay and the period, in ticks; at 20 TPS an
        // interval of 100 checks about every 5 seconds.
        monitorTask = new BukkitRunnable() {
            @Override
            public void run() {
                checkTPS();
            }
        }.runTaskTimer(plugin, interval, interval);
        
        // Start instant lag detection task (runs every 5 ticks for immediate response)
        instantMonitorTask = new BukkitRunnable() {
            @Override
            public void run() {
                checkInstantTPS();
            }
        }.runTaskTimer(plugin, 5, 5);
        
        if (configManager.isDebugEnabled()) {
            plugin.getLogger().info("TPS Monitor started with interval: " + interval + " ticks");
            plugin.getLogger().info("Instant TPS Monitor started with 5 tick interval");
        }
    }
    
    /**
     * Stop the TPS monitoring task
     */
    public void stopMonitoring() {
        if (monitorTask != null) {
            monitorTask.cancel();
            monitorTask = null;
        }
        
        if (instantMonitorTask != null) {
            instantMonitorTask.cancel();
            instantMonitorTask = null;
        }
    }
    
    /**
     * Check TPS and send warnings if necessary
     */
    private void checkTPS() {
        try {
            double currentTps = getCurrentTPS();
            double warningThreshold = configManager.getTpsWarningThreshold();
            double criticalThreshold = configManager.getTpsCriticalThreshold();
            
            long currentTime = System.currentTimeMillis();
            // The cooldown is shared by both levels, so a critical warning also holds back a
            // normal one for 30 seconds and vice versa.
            boolean canSendWarning = (currentTime - lastWarningTime) > WARNING_COOLDOWN;
            
            // Check for critical TPS
            if (currentTps < criticalThreshold && canSendWarning) {
                sendCriticalWarning(currentTps);
                lastWarningTps = currentTps;
                lastWarningTime = currentTime;
            }
            // Check for low TPS
            else if (currentTps < warningThreshold && canSendWarning) {
                // Only send warning if TPS changed significantly since last warning
                if (lastWarningTps == -1 || Math.abs(currentTps - lastWarningTps) > 1.0) {
                    sendWarning(currentTps);
                    lastWarningTps = currentTps;
                    lastWarningTime = currentTime;
                }
            }
            
            // Gated on the entity-spawn logging flag as well as debug, so enabling debug alone
            // does not log TPS checks.
            if (configManager.isDebugEnabled() && configManager.shouldLogEntitySpawns()) {
                plugin.getLogger().info("TPS Check: " + tpsFormat.format(currentTps));
            }
            
        } catch (Exception e) {
            plugin.getLogger().warning("Error checking TPS: " + e.getMessage());
        }
    }
    
    /**
     * Check TPS for instant lag detection
     */
    private void checkInstantTPS() {
        try {
            double currentTps = getCurrentTPS();
            double criticalThreshold = configManager.getTpsCriticalThreshold();
            double warningThreshold = configManager.getTpsWarningThreshold();
            
            // Check for critical lag
            if (currentTps < criticalThreshold && !isInLagState) {
                isInLagState = true;
                lagStateStartTime = System.currentTimeMillis();
                sendInstantCriticalWarning(currentTps);
            }
            // Check for low lag
            else if (currentTps < warningThreshold && !isInLagState) {
                isInLagState = true;
                lagStateStartTime = System.currentTimeMillis();
                sendInstantWarning(currentTps);
            }
            // Check for lag recovery
            else if (currentTps >= warningThreshold && isInLagState) {
                long lagDuration = System.currentTimeMillis() - lagStateStartTime;
                sendLagRecoveryMessage(currentTps, lagDuration);
                isInLagState = false;
            }
            
            if (configManager.isDebugEnabled() && configManager.shouldLogEntitySpawns()) {
                plugin.getLogger().info("Instant TPS Check: " + tpsFormat.format(currentTps) + " (Lag State: " + isInLagState + ")");
            }
            
        } catch (Exception e) {
            plugin.getLogger().warning("Error in instant TPS check: " + e.getMessage());
        }
    }
    
    /**
     * Send warning message to admins
     */
    private void sendWarning(double tps) {
        String message = configManager.getTpsWarningMessage().replace("{tps}", tpsFormat.format(tps));
        String formattedMessage = configManager.getFormattedMessage(message);
        
        // Send to all online players with admin permission
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("lagmanager.admin")) {
                player.sendMessage(formattedMessage);
            }
        }
        
        // Also log to console
        plugin.getLogger().warning("Low TPS detected: " + tpsFormat.format(tps));
    }
    
    /**
     * Send critical warning message to admins
     */
    private void sendCriticalWarning(double tps) {
        String message = configManager.getTpsCriticalMessage().replace("{tps}", tpsFormat.format(tps));
        String formattedMessage = configManager.getFormattedMessage(message);
        
        // Send to all online players with admin permission
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("lagmanager.admin")) {
                player.sendMessage(formattedMessage);
            }
        }
        
        // Also log to console
        plugin.getLogger().severe("Critical TPS detected: " + tpsFormat.format(tps));
    }
    
    /**
     * Send instant warning message for lag detection
     */
    private void sendInstantWarning(double tps) {
        String message = "⚠️ &eInstant Lag Detectie: TPS gedaald naar &c" + tpsFormat.format(tps) + "&e!";
        String formattedMessage = configManager.getFormattedMessage(message);
        
        // Send to all online players with admin permission
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("lagmanager.admin")) {
                player.sendMessage(formattedMessage);
            }
        }
        
        // Also log to console
        plugin.getLogger().warning("INSTANT LAG DETECTION: TPS dropped to " + tpsFormat.format(tps));
    }
    
    /**
     * Send instant critical warning message for severe lag
     */
    private void sendInstantCriticalWarning(double tps) {
        String message = "🚨 &4KRITIEKE LAG DETECTIE: TPS &c" + tpsFormat.format(tps) + " &4- Server heeft ernstige problemen!";
        String formattedMessage = configManager.getFormattedMessage(message);
        
        // Send to all online players with admin permission
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("lagmanager.admin")) {
                player.sendMessage(formattedMessage);
                player.sendTitle("§4⚠️ KRITIEKE LAG ⚠️", "§cTPS: " + tpsFormat.format(tps), 10, 60, 10);
            }
        }
        
        // Also log to console
        plugin.getLogger().severe("CRITICAL LAG DETECTION: TPS dropped to " + tpsFormat.format(tps));
    }
    
    /**
     * Send lag recovery message
     */
    private void sendLagRecoveryMessage(double tps, long lagDuration) {
        // Integer division truncates, so a lag of 4999 ms is reported as 4 seconds.
        String durationText = (lagDuration / 1000) + " seconden";
        String message = "✅ &aLag Hersteld! TPS: &f" + tpsFormat.format(tps) + " &7(Lag duur: " + durationText + ")";
        String formattedMessage = configManager.getFormattedMessage(message);
        
        // Send to all online players with admin permission
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("lagmanager.admin")) {
                player.sendMessage(formattedMessage);
            }
        }
        
        // Also log to console
        plugin.getLogger().info("Lag recovery: TPS restored to " + tpsFormat.format(tps) + " after " + durationText);
    }
    
    /**
     * Get current TPS using fallback method
     */
    public double getCurrentTPS() {
        try {
            // Try to get TPS from server
            double[] tps = Bukkit.getServer().getTPS();
            // Index 0 is the 1-minute average, so short spikes are smoothed and the instant
            // checker reacts with that lag.
            return tps[0]; // 1 minute TPS
        } catch (Exception e) {
            // Fallback: assume normal TPS if we can't get it
            plugin.getLogger().warning("Could not get TPS from server, using fallback method");
            // Returning 20.0 reads as full speed, so failure to read TPS never triggers warnings.
            return 20.0;
        }
    }
    
    /**
     * Get formatted TPS string
     */
    public String getFormattedTPS() {
        return tpsFormat.format(getCurrentTPS());
    }
    
    /**
     * Check if TPS is currently low
     */
    public boolean isTpsLow() {
        return getCurrentTPS() < configManager.getTpsWarningThreshold();
    }
    
    /**
     * Check if TPS is currently critical
     */
    public boolean isTpsCritical() {
        return getCurrentTPS() < configManager.getTpsCriticalThreshold();
    }
    
    /**
     * Reload monitoring with new configuration
     */
    public void reload() {
        // Stop then start so both tasks are rebuilt with the current interval and enable flag.
        stopMonitoring();
        startMonitoring();
    }
}
