/*
 * Handles /lagmanager. The first argument, lower-cased, selects a handler, and each handler checks
 * its own permission before doing anything. Replies are built from ConfigManager templates whose
 * placeholders, such as {tps} or {count}, are replaced before formatting. TPS, memory, entity and
 * chunk figures are read live on each call. Cleanup, redstone stats and update checks are passed
 * to components fetched from the plugin at call time. Every path returns true, so Bukkit never
 * prints the command's usage text.
 */
package Fenrenia.lagManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class LagManagerCommand implements CommandExecutor, TabCompleter {

    private final LagManager plugin;
    private final ConfigManager configManager;
    /**
     * Rounds to at most two decimals and drops trailing zeros: 19.987 becomes "19.99" and 20.0
     * becomes "20".
     */
    private final DecimalFormat tpsFormat = new DecimalFormat("#.##");

    public LagManagerCommand(LagManager plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Lower-casing with the default locale lets "TPS" or "Reload" match the lower-case cases
        // below.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload":
                return handleReload(sender);

            case "tps":
                return handleTps(sender);

            case "clear":
                return handleClear(sender);

            case "status":
                return handleStatus(sender);

            case "redstone":
                return handleRedstone(sender);
                
            case "update":
                return handleUpdate(sender);

            case "help":
                showHelp(sender);
                return true;

            default:
                // Any subcommand not listed, including one with a typo, gets the configured
                // unknown-command message instead of the help text.
                sender.sendMessage(configManager.getFormattedMessage(configManager.getUnknownCommandMessage()));
                return true;
        }
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("lagmanager.admin")) {
            sender.sendMessage(configManager.getFormattedMessage(configManager.getNoPermissionMessage()));
            return true;
        }

        // The config is reloaded before the components so that their reload methods read the new
        // values. reloadComponents catches its own exceptions, so this catch mainly sees failures
        // from loadConfig.
        try {
            // Reload config
            configManager.loadConfig();

            // Reload components
            plugin.reloadComponents();

            // Send success message
            sender.sendMessage(configManager.getFormattedMessage(configManager.getReloadMessage()));

        } catch (Exception e) {
            sender.sendMessage(configManager.getFormattedMessage("&cFout bij het herladen van de config: " + e.getMessage()));
            plugin.getLogger().severe("Error reloading config: " + e.getMessage());
        }

        return true;
    }

    private boolean handleTps(CommandSender sender) {
        if (!sender.hasPermission("lagmanager.tps")) {
            sender.sendMessage(configManager.getFormattedMessage(configManager.getNoPermissionMessage()));
            return true;
        }

        // Get current TPS
        double tps = getCurrentTps();

        // Get memory usage
        Runtime runtime = Runtime.getRuntime();
        // Each figure is truncated to whole MiB before subtracting, so "used" can be off by one
        // from the exact value. For example, a 2048 MiB allocated heap with 512 MiB free reports
        // 1536. Used memory is measured against the allocated heap, while max_memory shows the
        // upper limit the heap may grow to.
        long maxMemory = runtime.maxMemory() / 1024 / 1024; // MB
        long totalMemory = runtime.totalMemory() / 1024 / 1024; // MB
        long freeMemory = runtime.freeMemory() / 1024 / 1024; // MB
        long usedMemory = totalMemory - freeMemory;

        // Format message
        String message = configManager.getTpsCurrentMessage()
                .replace("{tps}", tpsFormat.format(tps))
                .replace("{memory}", String.valueOf(usedMemory))
                .replace("{max_memory}", String.valueOf(maxMemory));

        sender.sendMessage(configManager.getFormattedMessage(message));

        return true;
    }

    private boolean handleClear(CommandSender sender) {
        if (!sender.hasPermission("lagmanager.clear")) {
            sender.sendMessage(configManager.getFormattedMessage(configManager.getNoPermissionMessage()));
            return true;
        }

        AutoCleanup autoCleanup = plugin.getAutoCleanup();
        if (autoCleanup != null) {
            // The number of removed entities returned by AutoCleanup fills the {count}
            // placeholder.
            int removedCount = autoCleanup.performManualCleanup();

            String message = configManager.getCleanupManualMessage()
                    .replace("{count}", String.valueOf(removedCount));

            sender.sendMessage(configManager.getFormattedMessage(message));
        } else {
            // AutoCleanup is null only when plugin startup failed before creating it; the fixed
            // text here is not taken from the config.
            sender.sendMessage(configManager.getFormattedMessage("&cAuto cleanup is niet ingeschakeld!"));
        }

        return true;
    }

    private boolean handleStatus(CommandSender sender) {
        if (!sender.hasPermission("lagmanager.status")) {
            sender.sendMessage(configManager.getFormattedMessage(configManager.getNoPermissionMessage()));
            return true;
        }

        // Header
        sender.sendMessage(configManager.formatMessage(configManager.getStatusHeaderMessage()));

        // TPS
        double tps = getCurrentTps();
        String tpsMessage = configManager.getStatusTpsMessage()
                .replace("{tps}", tpsFormat.format(tps));
        sender.sendMessage(configManager.formatMessage(tpsMessage));

        // Memory
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory() / 1024 / 1024; // MB
        long totalMemory = runtime.totalMemory() / 1024 / 1024; // MB
        long freeMemory = runtime.freeMemory() / 1024 / 1024; // MB
        long usedMemory = totalMemory - freeMemory;

        String memoryMessage = configManager.getStatusMemoryMessage()
                .replace("{memory}", String.valueOf(usedMemory))
                .replace("{max_memory}", String.valueOf(maxMemory));
        sender.sendMessage(configManager.formatMessage(memoryMessage));

        // Entities
        int totalEntities = 0;
        // Sums the entities of every world Bukkit returns; each call builds a full entity list per
        // world.
        for (World world : Bukkit.getWorlds()) {
            totalEntities += world.getEntities().size();
        }

        String entitiesMessage = configManager.getStatusEntitiesMessage()
                .replace("{entities}", String.valueOf(totalEntities));
        sender.sendMessage(configManager.formatMessage(entitiesMessage));

        // Chunks
        int totalChunks = 0;
        for (World world : Bukkit.getWorlds()) {
            // The chunk count covers only chunks currently loaded, summed over all worlds.
            totalChunks += world.getLoadedChunks().length;
        }

        String chunksMessage = configManager.getStatusChunksMessage()
                .replace("{chunks}", String.valueOf(totalChunks));
        sender.sendMessage(configManager.formatMessage(chunksMessage));

        // Players
        String playersMessage = configManager.getStatusPlayersMessage()
                .replace("{players}", String.valueOf(Bukkit.getOnlinePlayers().size()));
        sender.sendMessage(configManager.formatMessage(playersMessage));

        return true;
    }

    /**
     * Handle redstone statistics command
     */
    private boolean handleRedstone(CommandSender sender) {
        if (!sender.hasPermission("lagmanager.redstone")) {
            sender.sendMessage(configManager.getFormattedMessage(configManager.getNoPermissionMessage()));
            return true;
        }

        RedstoneMonitor redstoneMonitor = plugin.getRedstoneMonitor();
        // A monitor that exists but reports itself disabled gets the same fixed reply as a missing
        // one.
        if (redstoneMonitor != null && redstoneMonitor.isEnabled()) {
            // The stats text is sent as returned by RedstoneMonitor, without passing through the
            // ConfigManager formatting.
            sender.sendMessage(redstoneMonitor.getRedstoneStats());
        } else {
            sender.sendMessage(configManager.getFormattedMessage("&cRedstone monitoring is niet ingeschakeld!"));
        }

        return true;
    }
    
    /**
     * Handle update command
     */
    private boolean handleUpdate(CommandSender sender) {
        if (!sender.hasPermission("lagmanager.admin")) {
            sender.sendMessage(configManager.getFormattedMessage(configManager.getNoPermissionMessage()));
            return true;
        }
        
        UpdateChecker updateChecker = plugin.getUpdateChecker();
        if (updateChecker == null) {
            sender.sendMessage(configManager.getFormattedMessage("&cUpdate checker is not available!"));
            return true;
        }
        
        // The confirmation is sent before the check starts. This handler sends nothing after the
        // call, so whatever result is shown comes from the UpdateChecker.
        sender.sendMessage(configManager.getFormattedMessage("&eChecking for updates..."));
        // Checks right away, with no delay and no join notice.
        updateChecker.checkForUpdateNow();
        
        return true;
    }

    /**
     * The header is always shown, and each later line uses the same permission its handler checks,
     * so the help lists only subcommands the sender can run. The update and redstone lines are
     * fixed strings, not config messages.
     */
    private void showHelp(CommandSender sender) {
        sender.sendMessage(configManager.formatMessage(configManager.getHelpHeaderMessage()));

        if (sender.hasPermission("lagmanager.admin")) {
            sender.sendMessage(configManager.formatMessage(configManager.getHelpReloadMessage()));
            sender.sendMessage(configManager.formatMessage("&f/lm update &7- Check for plugin updates"));
        }

        if (sender.hasPermission("lagmanager.tps")) {
            sender.sendMessage(configManager.formatMessage(configManager.getHelpTpsMessage()));
        }

        if (sender.hasPermission("lagmanager.clear")) {
            sender.sendMessage(configManager.formatMessage(configManager.getHelpClearMessage()));
        }

        if (sender.hasPermission("lagmanager.status")) {
            sender.sendMessage(configManager.formatMessage(configManager.getHelpStatusMessage()));
        }

        if (sender.hasPermission("lagmanager.redstone")) {
            sender.sendMessage(configManager.formatMessage("&f/lm redstone &7- Bekijk redstone lag statistieken"));
        }
    }

    private double getCurrentTps() {
        try {
            // getTPS returns recent tick-rate averages; index 0 is the shortest window.
            return Bukkit.getServer().getTPS()[0];
        } catch (Exception e) {
            // Any Exception yields 20.0, the nominal full tick rate, so tps and status still print
            // a number instead of failing.
            return 20.0; // Default value if TPS can't be retrieved
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Only the first argument is completed; for any other argument count the list stays empty.
        // For example, a sender with admin and redstone permissions who types "re" gets "reload"
        // and "redstone".
        if (args.length == 1) {
            List<String> subCommands = new ArrayList<>();

            if (sender.hasPermission("lagmanager.admin")) {
                subCommands.add("reload");
                subCommands.add("update");
            }

            if (sender.hasPermission("lagmanager.tps")) {
                subCommands.add("tps");
            }

            if (sender.hasPermission("lagmanager.clear")) {
                subCommands.add("clear");
            }

            if (sender.hasPermission("lagmanager.status")) {
                subCommands.add("status");
            }

            if (sender.hasPermission("lagmanager.redstone")) {
                subCommands.add("redstone");
            }

            // help needs no permission, so it is always offered, just as onCommand always accepts
            // it.
            subCommands.add("help");

            String input = args[0].toLowerCase();
            for (String subCommand : subCommands) {
                if (subCommand.startsWith(input)) {
                    completions.add(subCommand);
                }
            }
        }

        return completions;
    }
}
