package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

/**
 * Starts the stand-in server in a temporary folder, with a clock of 50 ms a tick, and loads the
 * plug-in from plugin.yml as the server does.
 */
abstract class PluginTest {

    static final String PREFIX = "§8[§cLag§fManager§8] ";

    @TempDir
    Path folder;
    Server server;

    /**
     * With settings, first writes the bundled config.yml with each text replaced by the one after it.
     */
    void start(String... settings) throws IOException, ReflectiveOperationException {
        server = new Server(folder.resolve("plugins").toFile());
        // 50 ms ticks are 20 a second, so TPS reads 20 until lag is added.
        server.useTestClock(50);
        // Each test's fresh server replaces the static one before the plug-in loads.
        Bukkit.setServer(server);
        if (settings.length > 0) {
            writeConfig(settings);
        }
        PluginManager plugins = server.getPluginManager();
        plugins.enablePlugin(plugins.loadPlugin(getClass().getClassLoader()));
    }

    void writeConfig(String... settings) throws IOException {
        String config;
        // Each call starts again from the bundled file, so earlier replacements are dropped.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Settings come in pairs of find and replace; an odd count overruns the array.
        for (int i = 0; i < settings.length; i += 2) {
            assertTrue(config.contains(settings[i]), settings[i]);
            // replace hits every occurrence, so each text must match only its own key.
            config = config.replace(settings[i], settings[i + 1]);
        }
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), config);
    }

    Path configFile() {
        return folder.resolve("plugins/LagManager/config.yml");
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    void run(String... lines) {
        for (String line : lines) {
            Console.execute(server, line);
        }
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /**
     * Ticks, with a pause for work on other threads, until a console line holds the text.
     */
    void tickUntil(String text) throws InterruptedException {
        // Up to 5000 rounds with a 1 ms sleep, then the assert fails.
        for (int i = 0; i < 5000 && count(text) == 0; i++) {
            server.tick();
            Thread.sleep(1);
        }
        assertTrue(count(text) > 0, text);
    }

    /**
     * How many console lines hold the text.
     */
    long count(String text) {
        // A synchronized list must be locked while streamed, since other threads may log
        // meanwhile.
        synchronized (server.output()) {
            return server.output().stream().filter(line -> line.contains(text)).count();
        }
    }
}
