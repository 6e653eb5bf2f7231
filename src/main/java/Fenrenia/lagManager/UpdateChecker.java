/*
 * Compares this plugin's own version with the newest version listed for a Modrinth project, and
 * reports the result to the console and, when they differ, to joining players who hold
 * lagmanager.update or lagmanager.admin. checkForUpdate starts a repeating timer whose run fetches
 * off the main thread, stores the result in latestVersion and then cancels the timer, registering
 * the join listener on a mismatch. checkForUpdateNow does a one-off fetch that leaves
 * latestVersion untouched. isUpdateAvailable and the join message read latestVersion, so they
 * depend on a successful checkForUpdate fetch.
 */
package Fenrenia.lagManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateChecker {
    private final JavaPlugin javaPlugin;
    private final String localPluginVersion;
    /**
     * Stays null until a checkForUpdate fetch succeeds; written from the asynchronous fetch task.
     */
    private String latestVersion;
    private static final String MODRINTH_PROJECT_ID = "QSJtvmDZ";
    private static final String ERR_MSG = "&8[&cLag&fManager&8] &cUpdate checker failed!";
    private static final String UPDATE_MSG = "&8[&cLag&fManager&8] &fA new update is available at: &bhttps://modrinth.com/plugin/" + MODRINTH_PROJECT_ID;
    private static final String NO_UPDATE_MSG = "&8[&cLag&fManager&8] &aPlugin is up to date!";
    /**
     * With PermissionDefault.FALSE, no player holds this node unless it is granted explicitly.
     */
    private static final Permission UPDATE_PERM = new Permission("lagmanager.update", PermissionDefault.FALSE);
    /**
     * 20 ticks × 60 × 10 = 12000 ticks, which is ten minutes at the normal 20 ticks per second.
     */
    private static final long CHECK_INTERVAL = 20L * 60L * 10L;

    public UpdateChecker(JavaPlugin javaPlugin) {
        this.javaPlugin = javaPlugin;
        this.localPluginVersion = javaPlugin.getPluginMeta().getVersion();
        
        // Register permission safely
        try {
            // The existence check keeps a second UpdateChecker from registering the same
            // permission name twice; any failure is only logged, so construction still completes.
            if (Bukkit.getPluginManager().getPermission(UPDATE_PERM.getName()) == null) {
                Bukkit.getPluginManager().addPermission(UPDATE_PERM);
            }
        } catch (Exception e) {
            javaPlugin.getLogger().warning("Could not register update permission: " + e.getMessage());
        }
    }

    public void checkForUpdate() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // The timer fires on the main thread, so the network call is moved to an async
                // task to keep HTTP waits off the server tick.
                Bukkit.getScheduler().runTaskAsynchronously(javaPlugin, () -> {
                    try {
                        latestVersion = fetchLatestVersionFromModrinth();
                    } catch (Exception e) {
                        javaPlugin.getLogger().warning("Failed to check for updates: " + e.getMessage());
                        Bukkit.getServer().getConsoleSender()
                                .sendMessage(ChatColor.translateAlternateColorCodes('&', ERR_MSG));
                        // cancel() stops the outer repeating timer, not the async task, so a
                        // failed fetch also ends the periodic checks.
                        cancel();
                        return;
                    }

                    // Versions are compared as exact strings, so any difference, including a
                    // remote version older than the local one, counts as an update.
                    if (localPluginVersion.equals(latestVersion)) {
                        javaPlugin.getLogger().info("Plugin is up to date! (v" + localPluginVersion + ")");
                        Bukkit.getServer().getConsoleSender()
                                .sendMessage(ChatColor.translateAlternateColorCodes('&', NO_UPDATE_MSG));
                        cancel();
                    } else {
                        // Update available
                        javaPlugin.getLogger().info("Update available! Current: v" + localPluginVersion + ", Latest: v" + latestVersion);
                        Bukkit.getServer().getConsoleSender()
                                .sendMessage(ChatColor.translateAlternateColorCodes('&', UPDATE_MSG));
                        
                        // Register event listener to notify joining players
                        Bukkit.getScheduler().runTask(javaPlugin, () -> {
                            // Registration is moved back to the main thread because this code runs
                            // inside the async task.
                            Bukkit.getPluginManager().registerEvents(new UpdateNotificationListener(), javaPlugin);
                        });
                        
                        cancel();
                    }
                });
            }
        }.runTaskTimer(javaPlugin, 20L, CHECK_INTERVAL);
    }

    /**
     * Fetch the latest version from Modrinth API
     */
    private String fetchLatestVersionFromModrinth() throws Exception {
        // The endpoint returns a JSON array of the project's versions; only the first entry's
        // version_number is used below.
        URL url = new URL("https://api.modrinth.com/v2/project/" + MODRINTH_PROJECT_ID + "/version");
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // Connect and read each wait at most 5000 ms, after which the call throws and the caller
        // reports a failure.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("User-Agent", "LagManager-UpdateChecker/1.0");
        connection.setRequestProperty("Accept", "application/json");

        StringBuilder response = new StringBuilder();
        String line;
        
        // For an error HTTP status getInputStream throws, so the exception reaches the caller's
        // catch block.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which leaves the JSON content unchanged for
                // the search below.
                response.append(line);
            }
        }

        // Parse JSON response manually
        String jsonResponse = response.toString();
        
        // Look for the first version_number in the response
        int versionStart = jsonResponse.indexOf("\"version_number\":\"");
        // The search matches only the compact form "version_number":" with no space after the
        // colon; any other layout throws here.
        if (versionStart == -1) {
            throw new Exception("Could not parse version from Modrinth API response");
        }
        
        // For a response starting [{"version_number":"1.2.3",…, versionStart now points at the 1
        // and versionEnd below at the closing quote, so "1.2.3" is returned.
        versionStart += "\"version_number\":\"".length();
        int versionEnd = jsonResponse.indexOf("\"", versionStart);
        if (versionEnd == -1) {
            throw new Exception("Could not parse version from Modrinth API response");
        }
        
        return jsonResponse.substring(versionStart, versionEnd);
    }

    /**
     * Check for updates once and report the result to the console
     */
    public void checkForUpdateNow() {
        // The fetch runs asynchronously; only the console output is moved to the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(javaPlugin, () -> {
            try {
                // The result is kept in a local variable, so getLatestVersion, isUpdateAvailable
                // and the join listener are not affected by this check.
                String fetchedLatestVersion = fetchLatestVersionFromModrinth();
                
                Bukkit.getScheduler().runTask(javaPlugin, () -> {
                    if (localPluginVersion.equals(fetchedLatestVersion)) {
                        Bukkit.getServer().getConsoleSender()
                                .sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                    "&8[&cLag&fManager&8] &aPlugin is up to date! &7(v" + localPluginVersion + ")"));
                    } else {
                        Bukkit.getServer().getConsoleSender()
                                .sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                    "&8[&cLag&fManager&8] &eUpdate available! &7Current: v" + localPluginVersion + ", Latest: v" + fetchedLatestVersion));
                        Bukkit.getServer().getConsoleSender()
                                .sendMessage(ChatColor.translateAlternateColorCodes('&', UPDATE_MSG));
                    }
                });
                
            } catch (Exception e) {
                // The failure message is also sent from the main thread, carrying the exception's
                // message text.
                Bukkit.getScheduler().runTask(javaPlugin, () -> {
                    Bukkit.getServer().getConsoleSender()
                            .sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                "&8[&cLag&fManager&8] &cUpdate checker failed! &7" + e.getMessage()));
                });
            }
        });
    }

    public String getLocalVersion() {
        return localPluginVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean isUpdateAvailable() {
        // Returns false before any successful fetch, because latestVersion is still null then.
        return latestVersion != null && !localPluginVersion.equals(latestVersion);
    }

    /**
     * Event listener to notify players about available updates
     */
    private class UpdateNotificationListener implements Listener {
        /**
         * MONITOR priority runs this after other plugins' join handlers, and the handler only
         * reads the event.
         */
        @EventHandler(priority = EventPriority.MONITOR)
        public void onPlayerJoin(PlayerJoinEvent event) {
            Player player = event.getPlayer();
            // Either permission is enough to receive the notice.
            if (!player.hasPermission(UPDATE_PERM.getName()) && !player.hasPermission("lagmanager.admin")) {
                return;
            }

            // Delay the message after joining
            Bukkit.getScheduler().runTaskLater(javaPlugin, () -> {
                // Runs 40 ticks after the join so the message arrives after the login messages
                // rather than among them.
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', UPDATE_MSG));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                    "&8[&cLag&fManager&8] &7Current: v" + localPluginVersion + ", Latest: v" + latestVersion));
            }, 40L); // 2 second delay
        }
    }
}
