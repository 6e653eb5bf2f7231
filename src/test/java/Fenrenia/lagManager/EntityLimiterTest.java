/*
 * Checks the per-chunk caps through the spawn console line, which reports how many of the
 * requested entities actually appeared.
 */
package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The per-chunk spawn caps.
 */
class EntityLimiterTest extends PluginTest {

    @Test
    void spawnsStopAtEachCap() throws Exception {
        start("max-entities-per-chunk: 50", "max-entities-per-chunk: 8",
                "max-mobs-per-chunk: 30", "max-mobs-per-chunk: 3",
                "max-animals-per-chunk: 20", "max-animals-per-chunk: 2");
        // Zombies stop at the mob cap of 3 and cows at the animal cap of 2. The eight items fill
        // the entity cap of 8 in chunk 25,25, so the skeleton there is refused although it is
        // under the mob cap.
        run("spawn ZOMBIE world 200 200 5", "spawn COW world 200 200 4",
                "spawn ITEM world 400 400 8", "spawn SKELETON world 400 400");
        assertEquals(1, count("Spawned 3 of 5 ZOMBIE"));
        assertEquals(1, count("Spawned 2 of 4 COW"));
        assertEquals(1, count("Spawned 8 of 8 ITEM"));
        assertEquals(1, count("Spawned 0 of 1 SKELETON"));
    }

    @Test
    void exemptReasonsAndUnlistedTypesAlwaysSpawn() throws Exception {
        start("max-mobs-per-chunk: 30", "max-mobs-per-chunk: 0");
        run("spawn ZOMBIE world 200 200 2", "spawn ZOMBIE world 200 200 2 0 spawner_egg", "spawn WITCH world 200 200 2");
        assertEquals(1, count("Spawned 0 of 2 ZOMBIE"));
        assertEquals(1, count("Spawned 2 of 2 ZOMBIE"));
        assertEquals(1, count("Spawned 2 of 2 WITCH"));
    }
}
