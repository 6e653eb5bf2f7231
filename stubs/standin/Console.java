package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;

/**
 * Part of the stand-in Paper server (stubs/): its console program. It loads the plug-in jars in
 * plugins/, runs 20 ticks a second plus any lag asked for, and takes the console lines that the
 * README lists from standard input; at their end it stops.
 */
public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException, InterruptedException {
        File plugins = new File("plugins");
        Server server = new Server(plugins);
        Bukkit.setServer(server);
        File[] jars = plugins.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader());
            server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(loader));
        }

        Queue<String> input = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    input.add(line);
                }
            } catch (IOException e) {
                server.log("[SEVERE] Console input failed: " + e);
            }
            input.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (server.isRunning()) {
            for (String line = input.poll(); line != null && server.isRunning(); line = input.poll()) {
                execute(server, line);
            }
            server.tick();
            next += 50_000_000L + server.getLagMillis() * 1_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }

    /**
     * Runs one console line on the main thread.
     */
    public static void execute(Server server, String line) {
        String[] words = line.trim().split(" +");
        PluginManager events = server.getPluginManager();
        try {
            switch (words[0].toLowerCase()) {
                case "" -> { }
                case "as" -> server.dispatchCommand(server.getPlayer(words[1]), line.trim().split(" +", 3)[2]);
                case "complete" -> {
                    CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : server.getPlayer(words[1]);
                    server.log("Completions: " + server.tabComplete(sender, line.stripLeading().split(" +", 3)[2]));
                }
                case "join" -> {
                    Player player = server.addPlayer(words[1], words.length > 2 && words[2].equals("op"));
                    server.log(words[1] + " joined the game");
                    events.callEvent(new PlayerJoinEvent(player));
                }
                case "tp" -> {
                    Player player = server.getPlayer(words[1]);
                    Location from = player.getLocation();
                    Location to = new Location(server.getWorld(words[2]), Double.parseDouble(words[3]), 64, Double.parseDouble(words[4]));
                    if (from.getWorld() == to.getWorld()) {
                        // A same-world tp fires PlayerMoveEvent here, where a Paper teleport fires
                        // PlayerTeleportEvent instead.
                        events.callEvent(new PlayerMoveEvent(player, from, to));
                        player.teleport(to);
                    } else {
                        player.teleport(to);
                        events.callEvent(new PlayerChangedWorldEvent(player));
                    }
                }
                case "die" -> events.callEvent(new PlayerDeathEvent(server.getPlayer(words[1])));
                case "spawn" -> spawn(server, words);
                case "redstone" -> {
                    Block block = new Block(new Location(server.getWorld(words[1]), Integer.parseInt(words[2]),
                            Integer.parseInt(words[3]), Integer.parseInt(words[4])));
                    for (int i = words.length > 5 ? Integer.parseInt(words[5]) : 1; i > 0; i--) {
                        events.callEvent(new BlockRedstoneEvent(block));
                    }
                }
                case "lag" -> server.setLagMillis(Long.parseLong(words[1]));
                case "stop" -> server.stop();
                default -> server.dispatchCommand(server.getConsoleSender(), line);
            }
        } catch (RuntimeException e) {
            server.log("Could not run \"" + line + "\": " + e);
        }
    }

    /**
     * spawn TYPE world x z [count] [age-seconds] [reason] [name]: creatures go through
     * CreatureSpawnEvent; a name goes on an item's stack, else on the entity.
     */
    private static void spawn(Server server, String[] words) {
        EntityType type = EntityType.valueOf(words[1].toUpperCase());
        Location location = new Location(server.getWorld(words[2]), Double.parseDouble(words[3]), 64, Double.parseDouble(words[4]));
        int count = words.length > 5 ? Integer.parseInt(words[5]) : 1;
        int age = words.length > 6 ? Integer.parseInt(words[6]) : 0;
        CreatureSpawnEvent.SpawnReason reason = words.length > 7
                ? CreatureSpawnEvent.SpawnReason.valueOf(words[7].toUpperCase()) : CreatureSpawnEvent.SpawnReason.NATURAL;
        String name = words.length > 8 ? String.join(" ", Arrays.copyOfRange(words, 8, words.length)) : null;
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            Entity entity = type.create(location);
            entity.setTicksLived(age * 20);
            if (name != null && entity instanceof Item item) {
                ItemMeta meta = item.getItemStack().getItemMeta();
                meta.displayName(Component.text(name));
                item.getItemStack().setItemMeta(meta);
            } else if (name != null) {
                entity.customName(Component.text(name));
            }
            // Only monsters and animals fire CreatureSpawnEvent here, while Paper fires it for
            // other living creatures such as villagers too; items are added without the
            // ItemSpawnEvent that Paper fires.
            if (entity instanceof Monster || entity instanceof Animals) {
                CreatureSpawnEvent event = new CreatureSpawnEvent(entity, reason);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    continue;
                }
            }
            location.getWorld().addEntity(entity);
            spawned++;
        }
        server.log("Spawned " + spawned + " of " + count + " " + type);
    }
}
