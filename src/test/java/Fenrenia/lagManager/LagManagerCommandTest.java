/*
 * Exercises start, stop and each lm subcommand from the console and from players with and without
 * rights. A player's messages show up in the console output with the player's name in brackets.
 */
package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Start and stop, and the /lm command on the stand-in server.
 */
class LagManagerCommandTest extends PluginTest {

    @Test
    void startsWritesItsConfigAndStopsItsTasks() throws Exception {
        start();
        assertEquals(1, count("[LagManager] LagManager enabled successfully!"));
        assertTrue(Files.exists(configFile()));
        run("lm tps");
        // With no lag, the test clock gives exactly 20 ticks per second.
        assertEquals(1, count(PREFIX + "§aTPS: §f20 "));

        run("stop");
        assertEquals(1, count("LagManager disabled successfully"));
        int lines = server.output().size();
        // Server.stop only disables plug-ins and clears a flag, while tick still runs the
        // scheduler. Any task left scheduled would therefore add output during these 13,200 ticks.
        tick(20 * 60 * 11);
        assertEquals(lines, server.output().size());
    }

    @Test
    void helpShowsTheLinesTheSenderMayUse() throws Exception {
        start();
        run("join bob", "lm", "as bob lm help");
        // Both lm alone and lm help show the header. Bob, not an operator, gets the header but
        // none of the six /lm lines the console sees.
        assertEquals(2, count("Manager Help"));
        assertEquals(1, count("[bob] §8§m----------§r §cLag§fManager Help"));
        assertEquals(6, count("§f/lm "));
        assertEquals(0, count("[bob] §f/lm"));
    }

    @Test
    void statusCountsTheWorlds() throws Exception {
        start();
        run("join alice", "spawn COW world 100 100 2", "spawn ITEM world_nether 0 0", "lm status");
        assertEquals(1, count("Manager Status"));
        assertEquals(1, count("§aTPS: §f20"));
        assertEquals(1, count("§aMemory: §f"));
        // Alice, the two cows and the nether item make four entities over both worlds.
        assertEquals(1, count("§aEntities: §f4"));
        assertEquals(1, count("§aLoaded Chunks: §f3"));
        assertEquals(1, count("§aSpelers Online: §f1"));
    }

    @Test
    void reloadReadsTheChangedConfigAndRestartsTheManagers() throws Exception {
        start();
        writeConfig("prefix: \"&8[&cLag&fManager&8] \"", "prefix: \"&7[Test] \"",
                "interval: 10\n", "interval: 1\n", "warning-time: 30", "warning-time: 1");
        // The rewritten file is not read until reload, so a minute of ticks brings no warning.
        tick(20 * 60);
        assertEquals(0, count("Auto cleanup start"));

        run("lm reload");
        assertEquals(1, count("§7[Test] §aConfig herladen!"));
        tick(20 * 60);
        assertEquals(1, count("§7[Test] §eAuto cleanup start in §c1 §eseconden..."));
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayUse() throws Exception {
        start();
        run("join bob", "complete console lm st", "complete console lm ", "complete bob lm ");
        assertEquals(1, count("Completions: [status]"));
        assertEquals(1, count("Completions: [reload, update, tps, clear, status, redstone, help]"));
        assertEquals(1, count("Completions: [help]"));
    }

    @Test
    void unknownSubCommandsAndMissingPermissionsAreAnswered() throws Exception {
        start();
        run("join bob", "lm foo", "as bob lm clear", "as bob lm reload");
        assertEquals(1, count(PREFIX + "§cOnbekend commando! Gebruik §f/lm help"));
        assertEquals(2, count("[bob] " + PREFIX + "§cJe hebt geen toestemming voor dit commando!"));
    }
}
