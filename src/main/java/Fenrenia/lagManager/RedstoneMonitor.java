/*
 * Groups redstone block updates into clusters called farms, measures each farm's average signal
 * rate, classifies it, and alerts admins when a rate passes the configured thresholds. Each
 * BlockRedstoneEvent goes through findOrCreateFarm, which adds the block to a farm whose center
 * lies within the cluster radius, creates a new farm, or merges several matching farms into one.
 * The farm then recomputes its center, type and peak rate. Two repeating tasks started by
 * startMonitoring rescan active farms for alerts and drop farms and warnings older than five
 * minutes. The event path and the periodic scan share warnedFarms, so each farm id is reported at
 * most once until its entry expires.
 */
package Fenrenia.lagManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class RedstoneMonitor implements Listener {
    private final LagManager plugin;
    private final ConfigManager configManager;
    /**
     * Keyed by farm id. Farms absorbed by a merge are removed here, and cleanupOldActivity drops
     * farms whose last signal is more than five minutes old.
     */
    private final Map<String, RedstoneFarm> redstoneFarms;
    /**
     * Maps a farm id to the time its first alert was sent. While an entry exists, no further
     * warning or critical report goes out for that id, so a farm cannot escalate from warning to
     * critical. Entries for ids that were merged away stay until they expire.
     */
    private final Map<String, Long> warnedFarms;
    private BukkitTask monitorTask;
    private BukkitTask cleanupTask;
    /**
     * Counter appended to every generated id. It only grows, so two farms started in the same
     * chunk still get different ids.
     */
    private int nextFarmNumber;

    /**
     * One cluster of redstone blocks. The components map holds one tally per block, and the total
     * count with the first and last signal times gives the rate used for classification and
     * alerts.
     */
    private static class RedstoneFarm {
        private final String farmId;
        private Location centerLocation;
        private int totalSignals;
        private long firstSignal;
        private long lastSignal;
        private final Map<String, RedstoneComponent> components;
        private boolean isWarned;
        private FarmType farmType;
        private double peakSignalsPerSecond;

        public RedstoneFarm(String farmId, Location center) {
            this.totalSignals = 0;
            // Marks the start of the rate window. It only moves earlier, through mergeWith, so the
            // rate is averaged over the farm's whole life.
            this.firstSignal = System.currentTimeMillis();
            this.lastSignal = System.currentTimeMillis();
            this.components = new HashMap<>();
            this.isWarned = false;
            this.farmType = FarmType.UNKNOWN;
            this.peakSignalsPerSecond = 0;
            this.farmId = farmId;
            // Cloned because Location is mutable; otherwise later changes to the caller's object
            // would move this farm.
            this.centerLocation = center.clone();
        }

        public void addSignal(Location location) {
            totalSignals++;
            lastSignal = System.currentTimeMillis();
            
            String locKey = getLocationKey(location);
            // Keys leave out the world, but a farm only gathers locations from one world because
            // shouldMergeWith rejects other worlds. Repeated signals from one block reuse its
            // component, so the component count is the number of distinct blocks.
            RedstoneComponent component = components.computeIfAbsent(locKey, k -> new RedstoneComponent(location));
            component.addSignal();
            
            // Center and type are recomputed on every signal, so a farm can change type as it
            // grows, and with it the severity multiplier and merge radius.
            updateCenterLocation();
            analyzeFarmType();
            
            // Track peak activity
            double currentRate = getSignalsPerSecond();
            // Peak only rises. Because the rate is an average since firstSignal, the peak is the
            // highest running average, not a momentary burst.
            if (currentRate > peakSignalsPerSecond) {
                peakSignalsPerSecond = currentRate;
            }
        }

        private void updateCenterLocation() {
            if (components.size() <= 1) return; // Don't update center for single components
            
            double avgX = 0, avgY = 0, avgZ = 0;
            for (RedstoneComponent comp : components.values()) {
                Location loc = comp.location;
                avgX += loc.getX();
                avgY += loc.getY();
                avgZ += loc.getZ();
            }
            
            int count = components.size();
            // Unweighted mean of distinct block positions that ignores how often each block fired.
            // For example, components at x 0 and 10 with the same y and z give a center at x 5.
            // The world is taken from the old center.
            centerLocation = new Location(centerLocation.getWorld(), avgX / count, avgY / count, avgZ / count);
        }

        private void analyzeFarmType() {
            // Branches are checked in order, so the size and rate tiers win over the clock test.
            // Six components at 25/s become MEDIUM even if tightly packed, while four components
            // within 10 blocks at 18/s become CLOCK.
            int componentCount = components.size();
            double signalsPerSecond = getSignalsPerSecond();
            
            // Determine farm type based on component count and signal rate
            if (componentCount >= 20 && signalsPerSecond > 100) {
                farmType = FarmType.INDUSTRIAL;
            } else if (componentCount >= 10 && signalsPerSecond > 50) {
                farmType = FarmType.LARGE;
            } else if (componentCount >= 5 && signalsPerSecond > 20) {
                farmType = FarmType.MEDIUM;
            } else if (isClockPattern()) {
                farmType = FarmType.CLOCK;
            } else if (signalsPerSecond > 10) {
                farmType = FarmType.SMALL;
            } else {
                // A new farm's first signal counts as 1 signal over the 1-second floor, so it
                // lands here and leaves UNKNOWN.
                farmType = FarmType.MINIMAL;
            }
        }

        private boolean isClockPattern() {
            // Simple clock detection: a few components packed closely together with a high signal rate
            if (components.size() < 3) return false;
            
            double maxDistance = 0;
            Location[] locs = components.values().stream()
                    .map(c -> c.location)
                    .toArray(Location[]::new);
            
            // Compares every pair, so the cost grows with the square of the component count. It is
            // paid on each signal that reaches this branch.
            for (int i = 0; i < locs.length; i++) {
                for (int j = i + 1; j < locs.length; j++) {
                    double dist = locs[i].distance(locs[j]);
                    if (dist > maxDistance) {
                        maxDistance = dist;
                    }
                }
            }
            
            // If components are close together and activity is high, likely a clock
            return maxDistance <= 10 && getSignalsPerSecond() > 15;
        }

        public double getSignalsPerSecond() {
            // Integer division truncates the elapsed time to whole seconds, with a floor of 1.
            // Thirty signals over 2.5 s give 30/2 = 15/s, and 30 signals within the first 0.9 s
            // give 30/1 = 30/s.
            long duration = Math.max(1, (lastSignal - firstSignal) / 1000);
            return (double) totalSignals / duration;
        }

        /**
         * Farms idle between 15 seconds and five minutes stay in the map, but checkLaggyRedstone
         * and getRedstoneStats skip them.
         */
        public boolean isActive() {
            return (System.currentTimeMillis() - lastSignal) < 15000; // Active if signaled in last 15 seconds
        }

        public int getComponentCount() {
            return components.size();
        }

        public Location getCenter() {
            // Returns a copy so callers cannot move the stored center.
            return centerLocation.clone();
        }

        public FarmType getFarmType() {
            return farmType;
        }

        public double getPeakSignalsPerSecond() {
            return peakSignalsPerSecond;
        }

        public boolean shouldMergeWith(RedstoneFarm other, int clusterRadius) {
            // Location.distance needs both locations in the same world, so the world check must
            // come first.
            if (!centerLocation.getWorld().equals(other.centerLocation.getWorld())) {
                return false;
            }
            
            double distance = centerLocation.distance(other.centerLocation);
            
            // Adjust merge radius based on farm type
            int effectiveRadius = clusterRadius;
            // From findOrCreateFarm, other is a new probe farm whose type is UNKNOWN, so only this
            // farm's INDUSTRIAL type widens the radius there and the CLOCK branch does not apply.
            // With radius 16, the effective radius is 32 for industrial farms; with radius 15, two
            // clocks get 15/2 = 7 by integer division.
            if (farmType == FarmType.INDUSTRIAL || other.farmType == FarmType.INDUSTRIAL) {
                effectiveRadius = clusterRadius * 2; // Larger radius for industrial farms
            } else if (farmType == FarmType.CLOCK && other.farmType == FarmType.CLOCK) {
                effectiveRadius = clusterRadius / 2; // Smaller radius for separate clocks
            }
            
            return distance <= effectiveRadius;
        }

        public void mergeWith(RedstoneFarm other) {
            // Merge components
            components.putAll(other.components);
            
            // Update totals
            totalSignals += other.totalSignals;
            
            // Update times
            if (other.firstSignal < firstSignal) {
                firstSignal = other.firstSignal;
            }
            if (other.lastSignal > lastSignal) {
                lastSignal = other.lastSignal;
            }
            
            // Update peak
            if (other.peakSignalsPerSecond > peakSignalsPerSecond) {
                // Keeps the larger of the two recorded peaks rather than recomputing one.
                peakSignalsPerSecond = other.peakSignalsPerSecond;
            }
            
            updateCenterLocation();
            analyzeFarmType();
        }

        private String getLocationKey(Location loc) {
            // Gives keys like "12,64,-3". Block coordinates are floored, so all points in one
            // block share a key.
            return loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
        }
    }

    /**
     * Per-block tally of how many signals a block produced and when it last fired. Only its
     * location is used for the center, the clock test and the component count.
     */
    private static class RedstoneComponent {
        private final Location location;
        private int signals;
        private long lastSignal;

        public RedstoneComponent(Location location) {
            this.signals = 0;
            this.lastSignal = System.currentTimeMillis();
            this.location = location.clone();
        }

        public void addSignal() {
            signals++;
            lastSignal = System.currentTimeMillis();
        }
    }

    /**
     * The multiplier scales the raw rate into the adjusted rate that onRedstoneEvent compares to
     * the thresholds and that reports and stats display. A MEDIUM farm at 25/s counts as 50.
     */
    public enum FarmType {
        UNKNOWN("Unknown", 1.0),
        MINIMAL("Minimal", 1.0),
        SMALL("Small", 1.2),
        CLOCK("Clock", 1.5),
        MEDIUM("Medium", 2.0),
        LARGE("Large", 3.0),
        INDUSTRIAL("Industrial", 5.0);

        private final String displayName;
        private final double severityMultiplier;

        FarmType(String displayName, double severityMultiplier) {
            this.displayName = displayName;
            this.severityMultiplier = severityMultiplier;
        }

        public String getDisplayName() {
            return displayName;
        }

        public double getSeverityMultiplier() {
            return severityMultiplier;
        }
    }

    public RedstoneMonitor(LagManager plugin, ConfigManager configManager) {
        this.redstoneFarms = new ConcurrentHashMap<>();
        this.warnedFarms = new HashMap<>();
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void startMonitoring() {
        if (!configManager.isRedstoneMonitoringEnabled()) {
            return;
        }
        
        // Cancels any previous timers so repeated calls do not leave duplicate scans running.
        stopMonitoring();
        
        // Check for laggy redstone farms every 10 seconds
        monitorTask = new BukkitRunnable() {
            @Override
            public void run() {
                checkLaggyRedstone();
            }
        }.runTaskTimer(plugin, 200L, 200L);
        
        // Clean up old data every 60 seconds
        cleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                cleanupOldActivity();
            }
        }.runTaskTimer(plugin, 1200L, 1200L);
        
        if (configManager.isDebugEnabled()) {
            plugin.getLogger().info("Redstone Monitor started");
        }
    }

    public void stopMonitoring() {
        if (monitorTask != null) {
            monitorTask.cancel();
            // Nulling the fields lets later calls skip tasks that are already cancelled.
            monitorTask = null;
        }
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
    }

    @EventHandler
    public void onRedstoneEvent(BlockRedstoneEvent event) {
        // Config is read on each event, so toggling monitoring affects events without restarting
        // the tasks.
        if (!configManager.isRedstoneMonitoringEnabled()) {
            return;
        }
        
        Block block = event.getBlock();
        Location location = block.getLocation();
        
        // Find or create farm
        RedstoneFarm farm = findOrCreateFarm(location);
        // The signal is recorded before the rate check, so its own count, and any type change it
        // causes, count toward this decision.
        farm.addSignal(location);
        
        // Scale the signal rate by the farm type's severity multiplier
        double signalsPerSecond = farm.getSignalsPerSecond();
        double adjustedSignals = signalsPerSecond * farm.getFarmType().getSeverityMultiplier();
        String farmId = farm.farmId;
        
        // Critical is tested first. Either branch reports only if the id has no warnedFarms entry,
        // so a farm first reported as a warning is not reported as critical until that entry
        // expires.
        if (adjustedSignals > configManager.getRedstoneCriticalThreshold()) {
            if (!warnedFarms.containsKey(farmId)) {
                reportCriticalRedstoneFarm(farm);
                warnedFarms.put(farmId, System.currentTimeMillis());
            }
        } else if (adjustedSignals > configManager.getRedstoneWarningThreshold()) {
            if (!warnedFarms.containsKey(farmId)) {
                reportWarningRedstoneFarm(farm);
                warnedFarms.put(farmId, System.currentTimeMillis());
            }
        }
        
        // Debug logging
        if (configManager.isDebugEnabled() && configManager.shouldLogRedstoneEvents()) {
            plugin.getLogger().info("Redstone signal in farm " + farmId + 
                " - Rate: " + String.format("%.2f", signalsPerSecond) + 
                "/s - Components: " + farm.getComponentCount());
        }
    }

    private RedstoneFarm findOrCreateFarm(Location location) {
        // The radius is read on each call, so a config change applies to the next event.
        int clusterRadius = configManager.getRedstoneFarmClusterRadius();
        List<RedstoneFarm> nearbyFarms = new ArrayList<>();
        
        // Find all nearby farms that should merge
        for (RedstoneFarm farm : redstoneFarms.values()) {
            // A temporary probe farm centered on the event block; its distance to each farm's
            // center decides membership, and it is never stored.
            if (farm.shouldMergeWith(new RedstoneFarm("temp", location), clusterRadius)) {
                nearbyFarms.add(farm);
            }
        }
        
        // If no nearby farms, create new one
        if (nearbyFarms.isEmpty()) {
            String farmId = generateFarmId(location);
            RedstoneFarm newFarm = new RedstoneFarm(farmId, location);
            redstoneFarms.put(farmId, newFarm);
            
            if (configManager.isDebugEnabled()) {
                plugin.getLogger().info("Created new redstone farm: " + farmId + " at " + 
                    formatLocation(location));
            }
            
            return newFarm;
        }
        
        // If only one nearby farm, return it
        if (nearbyFarms.size() == 1) {
            return nearbyFarms.get(0);
        }
        
        // Multiple nearby farms - merge them all
        RedstoneFarm primaryFarm = nearbyFarms.get(0);
        // The first match in map iteration order absorbs the rest. Absorbed ids are removed from
        // redstoneFarms so later events cannot find them, and their warnedFarms entries are left
        // to expire. The caller adds the triggering signal after the merge.
        for (int i = 1; i < nearbyFarms.size(); i++) {
            RedstoneFarm farmToMerge = nearbyFarms.get(i);
            primaryFarm.mergeWith(farmToMerge);
            redstoneFarms.remove(farmToMerge.farmId);
            
            if (configManager.isDebugEnabled()) {
                plugin.getLogger().info("Merged redstone farm " + farmToMerge.farmId + 
                    " into " + primaryFarm.farmId);
            }
        }
        
        return primaryFarm;
    }

    private String generateFarmId(Location location) {
        // The id is the world name, the chunk X and Z (block coordinate shifted right by 4, so x
        // 35 gives chunk 2 and x -1 gives chunk -1), then the counter, for example "world_2_-1_7".
        return location.getWorld().getName() + "_" + 
               (location.getBlockX() >> 4) + "_" + 
               (location.getBlockZ() >> 4) + "_" +
               nextFarmNumber++;
    }

    private void checkLaggyRedstone() {
        // Runs on the 10-second timer. Unlike onRedstoneEvent, it compares the raw rate, without
        // the type multiplier, to the thresholds.
        for (Map.Entry<String, RedstoneFarm> entry : redstoneFarms.entrySet()) {
            String farmId = entry.getKey();
            RedstoneFarm farm = entry.getValue();
            
            // Farms idle for 15 seconds or more are skipped but kept until cleanup.
            if (!farm.isActive()) {
                continue;
            }
            
            double signalsPerSecond = farm.getSignalsPerSecond();
            
            if (signalsPerSecond > configManager.getRedstoneCriticalThreshold()) {
                if (!warnedFarms.containsKey(farmId)) {
                    reportCriticalRedstoneFarm(farm);
                    warnedFarms.put(farmId, System.currentTimeMillis());
                }
            } else if (signalsPerSecond > configManager.getRedstoneWarningThreshold()) {
                if (!warnedFarms.containsKey(farmId)) {
                    reportWarningRedstoneFarm(farm);
                    warnedFarms.put(farmId, System.currentTimeMillis());
                }
            }
        }
    }

    private void reportWarningRedstoneFarm(RedstoneFarm farm) {
        Location center = farm.getCenter();
        FarmType type = farm.getFarmType();
        // The message shows the adjusted rate beside the raw one. It is built with & codes and
        // newlines and passed through getFormattedMessage before sending.
        double adjustedSignals = farm.getSignalsPerSecond() * type.getSeverityMultiplier();
        
        String message = String.format(
            "⚠️ &6Laggy %s Redstone Farm Detected\n" +
            "&fFarm ID: &e%s\n" +
            "&fType: &e%s &7(Severity: &e%.1fx&7)\n" +
            "&fCenter: &e%s &7(%d, %d, %d)\n" +
            "&fSignals/sec: &e%.2f &7(Adjusted: &e%.2f&7) &7| &fComponents: &e%d",
            type.getDisplayName(),
            farm.farmId,
            type.getDisplayName(),
            type.getSeverityMultiplier(),
            center.getWorld().getName(),
            center.getBlockX(), center.getBlockY(), center.getBlockZ(),
            farm.getSignalsPerSecond(),
            adjustedSignals,
            farm.getComponentCount()
        );
        
        sendAdminMessage(message);
        plugin.getLogger().warning("Laggy " + type.getDisplayName() + " redstone farm detected: " + 
            farm.farmId + " - " + String.format("%.2f", farm.getSignalsPerSecond()) + " signals/second");
    }

    private void reportCriticalRedstoneFarm(RedstoneFarm farm) {
        Location center = farm.getCenter();
        FarmType type = farm.getFarmType();
        double adjustedSignals = farm.getSignalsPerSecond() * type.getSeverityMultiplier();
        
        String message = String.format(
            "🚨 &4CRITICAL %s REDSTONE FARM LAG!\n" +
            "&fFarm ID: &c%s\n" +
            "&fType: &c%s &7(Severity: &c%.1fx&7)\n" +
            "&fCenter: &c%s &7(%d, %d, %d)\n" +
            "&fSignals/sec: &c%.2f &7(Adjusted: &c%.2f&7) &7| &fComponents: &c%d\n" +
            "&fPeak Rate: &c%.2f &7signals/sec\n" +
            "&4This %s farm is causing severe server lag!",
            type.getDisplayName().toUpperCase(),
            farm.farmId,
            type.getDisplayName(),
            type.getSeverityMultiplier(),
            center.getWorld().getName(),
            center.getBlockX(), center.getBlockY(), center.getBlockZ(),
            farm.getSignalsPerSecond(),
            adjustedSignals,
            farm.getComponentCount(),
            farm.getPeakSignalsPerSecond(),
            type.getDisplayName().toLowerCase()
        );
        
        sendAdminMessage(message);
        
        // Send title notifications to online admins
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("lagmanager.admin")) {
                // The three numbers are fade-in, stay and fade-out in ticks: half a second, three
                // seconds and half a second at 20 ticks per second.
                player.sendTitle(
                    "§4⚠️ " + type.getDisplayName().toUpperCase() + " FARM LAG ⚠️",
                    "§c" + String.format("%.1f", farm.getSignalsPerSecond()) + " signals/sec",
                    10, 60, 10
                );
            }
        }
        
        plugin.getLogger().severe("CRITICAL " + type.getDisplayName().toUpperCase() + 
            " REDSTONE FARM LAG: " + farm.farmId + " - " + 
            String.format("%.2f", farm.getSignalsPerSecond()) + " signals/second");
    }

    private void sendAdminMessage(String message) {
        // Formatted once, then sent to each online player with the lagmanager.admin permission. If
        // no such player is online, only the caller's server log entry remains.
        String formattedMessage = configManager.getFormattedMessage(message);
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("lagmanager.admin")) {
                player.sendMessage(formattedMessage);
            }
        }
    }

    private void cleanupOldActivity() {
        // One five-minute cutoff applies to farms, by last signal, and to warnings, by report
        // time. A farm that keeps firing keeps its data while its warning expires, so it can be
        // reported again if it is still above a threshold.
        long cutoffTime = System.currentTimeMillis() - (5 * 60 * 1000); // 5 minutes
        
        // Clean up inactive farms
        redstoneFarms.entrySet().removeIf(entry -> 
            entry.getValue().lastSignal < cutoffTime);
        
        // Clean up old warnings
        warnedFarms.entrySet().removeIf(entry -> entry.getValue() < cutoffTime);
        
        if (configManager.isDebugEnabled()) {
            plugin.getLogger().info("Cleaned up redstone farm data. Active farms: " + 
                redstoneFarms.size());
        }
    }

    public String getRedstoneStats() {
        StringBuilder stats = new StringBuilder();
        stats.append("§6=== Redstone Monitor Statistics ===\n");
        // Active means signaled in the last 15 seconds. The warned count includes ids that were
        // merged away or have gone idle.
        stats.append("§aActive Farms: §f")
            .append(redstoneFarms.values().stream().filter(RedstoneFarm::isActive).count()).append("\n");
        stats.append("§aWarned Farms: §f").append(warnedFarms.size()).append("\n");
        
        // Count farms by type
        Map<FarmType, Integer> typeCounts = new HashMap<>();
        for (RedstoneFarm farm : redstoneFarms.values()) {
            if (farm.isActive()) {
                typeCounts.merge(farm.getFarmType(), 1, Integer::sum);
            }
        }
        
        if (!typeCounts.isEmpty()) {
            stats.append("§6Farm Types:\n");
            for (Map.Entry<FarmType, Integer> entry : typeCounts.entrySet()) {
                stats.append(String.format("§f- §e%s§f: §a%d §7farms\n", 
                    entry.getKey().getDisplayName(), entry.getValue()));
            }
        }
        
        // Sorted by adjusted rate in descending order (b is compared before a) and capped at five.
        stats.append("§6Top Active Redstone Farms:\n");
        
        redstoneFarms.values().stream()
            .filter(RedstoneFarm::isActive)
            .sorted((a, b) -> Double.compare(
                b.getSignalsPerSecond() * b.getFarmType().getSeverityMultiplier(),
                a.getSignalsPerSecond() * a.getFarmType().getSeverityMultiplier()
            ))
            .limit(5)
            .forEach(farm -> {
                Location center = farm.getCenter();
                FarmType type = farm.getFarmType();
                double adjustedRate = farm.getSignalsPerSecond() * type.getSeverityMultiplier();
                
                String typeColor = getTypeColor(type);
                stats.append(String.format(
                    "§f- §e%s §7(%s %d,%d,%d)\n  §f%s%s §f- §c%.2f§f/s §7(adj: §c%.2f§f) §7[§f%d components§7]\n",
                    farm.farmId,
                    center.getWorld().getName(),
                    center.getBlockX(), center.getBlockY(), center.getBlockZ(),
                    typeColor,
                    type.getDisplayName(),
                    farm.getSignalsPerSecond(),
                    adjustedRate,
                    farm.getComponentCount()
                ));
            });
        
        // This line depends on the map being empty, not on the active count, so idle farms still
        // in the map suppress it even when the top list is empty.
        if (redstoneFarms.isEmpty()) {
            stats.append("§7No active redstone farms detected.\n");
        }
        
        return stats.toString();
    }

    /**
     * Returns a legacy section-sign color code for each type. The default branch covers any
     * constant not listed.
     */
    private String getTypeColor(FarmType type) {
        switch (type) {
            case INDUSTRIAL: return "§5";
            case LARGE: return "§4";
            case MEDIUM: return "§c";
            case CLOCK: return "§6";
            case SMALL: return "§e";
            case MINIMAL: return "§a";
            case UNKNOWN: return "§7";
            default: return "§7";
        }
    }

    private String formatLocation(Location loc) {
        return String.format("%s (%d, %d, %d)", 
            loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    public void reload() {
        // Stopping first means a reload with monitoring disabled leaves no timers running, because
        // startMonitoring returns before its own stop call when disabled.
        stopMonitoring();
        startMonitoring();
    }

    public boolean isEnabled() {
        // Reads the config live, whether or not the timers are running.
        return configManager.isRedstoneMonitoringEnabled();
    }
}
