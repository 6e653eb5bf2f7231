/*
 * Checks the timed cleanup and the manual lm clear by their broadcasts and by the entities left in
 * the world. Each test rewrites the bundled config, spawns entities through console lines, then
 * ticks until the timer fires or runs the command.
 */
package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

/**
 * The timed cleanup, lm clear, and the rules of what they remove.
 */
class AutoCleanupTest extends PluginTest {

    @Test
    void timedCleanupWarnsThenRemovesOldItems() throws Exception {
        // The newline keeps the match off check-interval: 100, which also holds the text interval:
        // 10 and would be changed too, since writeConfig replaces every match.
        start("interval: 10\n", "interval: 1\n", "warning-time: 30", "warning-time: 2");
        run("join alice", "spawn ITEM world 300 300 3 400", "spawn ITEM world 300 300 1 10");
        // 1,200 ticks are one minute on the 50 ms test clock; the count of 2 is alice's copy of
        // the broadcast plus the console's.
        tick(20 * 60);
        assertEquals(1, count("[alice] " + PREFIX + "§eAuto cleanup start in §c2 §eseconden..."));
        assertEquals(2, count(PREFIX + "§eAuto cleanup start in §c2 §eseconden..."));
        assertEquals(0, count("Cleanup voltooid"));

        tick(40);
        assertEquals(1, count("[alice] " + PREFIX + "§aCleanup voltooid! §f3 §aitems verwijderd."));
        assertEquals(2, count(PREFIX + "§aCleanup voltooid! §f3 §aitems verwijderd."));
        // Forty more ticks outlast the two-second warning; of the five entities, alice and four
        // items, three items go and two entities remain.
        assertEquals(2, server.getWorld("world").getEntities().size());
    }

    @Test
    void clearKeepsWhatIsProtectedAndRemovesWhatIsOld() throws Exception {
        start("boats: false", "boats: true");
        run("join alice", "die alice",
                "spawn ITEM world 5 5 1 400",
                "tp alice world 1000 1000",
                "spawn ITEM world 300 300 1 400",
                "spawn ITEM world 300 300 1 10",
                "spawn ITEM world 300 300 1 400 natural Zwaard",
                "spawn ARROW world 300 300 1 700 natural Pijl",
                "spawn ARROW world 300 300 1 700",
                "spawn ARROW world 300 300 1 10",
                "spawn TRIDENT world 300 300 1 700",
                "spawn BOAT world 300 300 2 700");
        Entity boat = server.getWorld("world").getEntities().stream()
                .filter(entity -> entity.getType() == EntityType.BOAT).findFirst().orElseThrow();
        boat.addPassenger(server.getPlayer("alice"));

        run("lm clear");
        assertEquals(1, count(PREFIX + "§aHandmatige cleanup uitgevoerd! §f3 §aitems verwijderd."));
        // Eleven entities were present: alice, four items, three arrows, a trident and two boats.
        // Three were removed, and one of them must be a boat, since only one boat is left.
        assertEquals(8, server.getWorld("world").getEntities().size());
        assertEquals(1, server.getWorld("world").getEntities().stream().filter(entity -> entity.getType() == EntityType.BOAT).count());
    }
}
