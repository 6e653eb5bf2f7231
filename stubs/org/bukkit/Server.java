package org.bukkit;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.papermc.paper.configuration.GlobalConfiguration;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Part of the stand-in Paper server (stubs/): the server itself. It holds the worlds, the online
 * players, the commands, the plug-ins and the scheduler, runs the ticks and measures its TPS from
 * the recorded tick times. Everything it prints also lands in output(), for the tests.
 */
public class Server {

    private static final long SECOND = 1_000_000_000L;

    private final File pluginsFolder;
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final List<Player> players = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final GlobalConfiguration globalConfiguration = new GlobalConfiguration();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    /** Tick start times in nanoseconds, kept for 16 minutes. */
    private final ArrayDeque<Long> tickTimes = new ArrayDeque<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            log(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private volatile boolean running = true;
    private volatile long lagMillis;
    /** With a test clock, each tick advances it by this much; 0 means the machine's clock. */
    private long testTickNanos;
    private long testClock;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        // Bukkit returns null for a world that does not exist; this stub throws.
        throw new IllegalArgumentException("No world " + name);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equals(name)) {
                return player;
            }
        }
        // Bukkit returns null here and matches a name prefix ignoring case; this stub needs the
        // exact name and throws.
        throw new IllegalArgumentException("No player " + name);
    }

    /**
     * A joining player stands at the first world's spawn.
     */
    public Player addPlayer(String name, boolean op) {
        Player player = new Player(name, op, worlds.get(0).getSpawnLocation());
        players.add(player);
        worlds.get(0).addEntity(player);
        return player;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public GlobalConfiguration getGlobalConfiguration() {
        return globalConfiguration;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public void registerCommand(Command command) {
        commands.put(command.getName(), command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias, command);
        }
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * Runs a command line without its slash, e.g. "lm status".
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Completes the last word of a command line; "lm " completes an empty first argument.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = getCommand(words[0]);
        if (command == null) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Sends the text of a message to every player and the console.
     */
    public void broadcast(Component message) {
        // Only a TextComponent's own content goes out, to every player; Paper sends the whole
        // component, to holders of bukkit.broadcast.user.
        String text = ((TextComponent) message).content();
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(text);
        }
        console.sendMessage(text);
    }

    /**
     * The 1, 5 and 15 minute averages of ticks per second, at most 20.
     */
    public double[] getTPS() {
        synchronized (tickTimes) {
            return new double[] {average(60), average(300), average(900)};
        }
    }

    private double average(long seconds) {
        if (tickTimes.isEmpty()) {
            return 20.0;
        }
        long last = tickTimes.getLast();
        long start = last - seconds * SECOND;
        long first = last;
        int count = 0;
        for (long time : tickTimes) {
            if (time >= start) {
                first = count == 0 ? time : first;
                count++;
            }
        }
        if (tickTimes.getFirst() >= start) {
            // Until the window is full, the time before the first tick counts as ticks at full speed.
            return Math.min(20.0, (count - 1 + 20.0 * (first - start) / SECOND) / seconds);
        }
        return count < 2 ? 20.0 : Math.min(20.0, (count - 1) * (double) SECOND / (last - first));
    }

    /**
     * One server tick: records its time, runs the due tasks and ages every entity.
     */
    public void tick() {
        long now = System.nanoTime();
        if (testTickNanos > 0) {
            // getTPS here follows this clock plus the lag, not the real tick durations Paper
            // measures.
            testClock += testTickNanos + lagMillis * 1_000_000L;
            now = testClock;
        }
        synchronized (tickTimes) {
            tickTimes.addLast(now);
            while (now - tickTimes.getFirst() > 960 * SECOND) {
                tickTimes.removeFirst();
            }
        }
        scheduler.tick();
        for (World world : worlds) {
            world.ageEntities();
        }
    }

    /**
     * Gives the server a clock that advances the given length, plus any lag, each tick.
     */
    public void useTestClock(long millisPerTick) {
        testTickNanos = millisPerTick * 1_000_000L;
    }

    /**
     * Makes each tick take this much longer.
     */
    public void setLagMillis(long lagMillis) {
        this.lagMillis = lagMillis;
    }

    public long getLagMillis() {
        return lagMillis;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        pluginManager.disablePlugins();
        running = false;
    }

    /**
     * Prints a line on the console.
     */
    public void log(String line) {
        System.out.println(line);
        output.add(line);
    }

    public List<String> output() {
        return output;
    }
}
