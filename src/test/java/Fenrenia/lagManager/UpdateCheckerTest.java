/*
 * Runs the update check against a local HTTPS server that serves a versions file, and checks the
 * log, the join notices and lm update. The check finishes off the tick loop, so the tests tick
 * with pauses until the expected line appears.
 */
package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpsServer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.UpdateApi;

/**
 * The update check against the update API stand-in, which the test JVM reaches through
 * stubs/hosts and stubs/truststore.p12.
 */
class UpdateCheckerTest extends PluginTest {

    /**
     * Null when a test serves nothing; otherwise started once and stopped after the test.
     */
    private HttpsServer api;

    private void serve(String versions) throws Exception {
        Path file = folder.resolve("versions.txt");
        Files.writeString(file, versions);
        // Later calls only rewrite the file, which the running server then serves.
        if (api == null) {
            api = UpdateApi.start(file, Path.of("stubs/update-api.p12"));
        }
    }

    @AfterEach
    void stopApi() {
        if (api != null) {
            api.stop(0);
        }
    }

    @Test
    void aNewVersionIsLoggedAndShownToAdminsWhoJoin() throws Exception {
        serve("1.1\n1.0\n");
        start();
        tickUntil("§8[§cLag§fManager§8] §fA new update is available at: §bhttps://modrinth.com/plugin/QSJtvmDZ");
        assertEquals(1, count("[LagManager] Update available! Current: v1.0, Latest: v1.1"));
        Thread.sleep(200);
        tick(1);

        run("join alice op", "join bob");
        // Carol is added and her join event is fired by hand, so she holds lagmanager.update
        // without being an operator before the plug-in sees her join.
        Player carol = server.addPlayer("carol", false);
        carol.givePermission("lagmanager.update", true);
        server.getPluginManager().callEvent(new PlayerJoinEvent(carol));
        // The notice comes at exactly 40 ticks: nothing at 39, both lines at 40. Carol gets the
        // same two lines through her permission, and bob gets nothing.
        tick(39);
        assertEquals(0, count("[alice]"));
        tick(1);
        assertEquals(1, count("[alice] §8[§cLag§fManager§8] §fA new update is available at: "));
        assertEquals(1, count("[alice] §8[§cLag§fManager§8] §7Current: v1.0, Latest: v1.1"));
        assertEquals(2, count("[carol] §8[§cLag§fManager§8] "));
        assertEquals(0, count("[bob]"));
    }

    @Test
    void upToDateOnStartAndTheUpdateCommand() throws Exception {
        serve("1.0\n");
        start();
        tickUntil("§8[§cLag§fManager§8] §aPlugin is up to date!");
        assertEquals(1, count("[LagManager] Plugin is up to date! (v1.0)"));
        run("join alice op");
        tick(40);
        assertEquals(0, count("[alice]"));

        run("lm update");
        assertEquals(1, count(PREFIX + "§eChecking for updates..."));
        tickUntil("§aPlugin is up to date! §7(v1.0)");
        serve("2.0\n1.0\n");
        run("lm update");
        tickUntil("§8[§cLag§fManager§8] §eUpdate available! §7Current: v1.0, Latest: v2.0");
    }

    @Test
    void anUnreachableApiFailsAndThePluginKeepsRunning() throws Exception {
        // No versions are served, so the request fails. The plug-in logs and announces the
        // failure, fails again on lm update, and still answers lm tps.
        start();
        tickUntil("[LagManager] Failed to check for updates: ");
        tickUntil("§8[§cLag§fManager§8] §cUpdate checker failed!");
        run("lm update");
        tickUntil("§cUpdate checker failed! §7");
        run("lm tps");
        assertEquals(1, count(PREFIX + "§aTPS: §f20 "));
    }
}
