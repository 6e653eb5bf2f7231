/*
 * Checks that the unloader frees chunks left idle for the configured time and keeps spawn,
 * force-loaded and recently active chunks. Real sleeps alternate with ticks because ticks advance
 * only the server's test clock, not real time.
 */
package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The idle chunk unloader.
 */
class ChunkUnloaderTest extends PluginTest {

    private Set<String> loaded(String world) {
        return Arrays.stream(server.getWorld(world).getLoadedChunks())
                .map(chunk -> chunk.getX() + "," + chunk.getZ()).collect(Collectors.toSet());
    }

    @Test
    void idleChunksUnloadButProtectedOnesStay() throws Exception {
        start("check-interval: 60", "check-interval: 1", "inactivity-time: 300", "inactivity-time: 0",
                "spawn-protection-radius: 5", "spawn-protection-radius: 1");
        // A chunk coordinate is the block coordinate divided by 16. So 800 gives chunk 50, and 16,
        // 32, 832 and 848 give chunks 1, 2, 52 and 53; with alice's join chunk and the forced
        // 20,20, that makes seven.
        run("join alice", "tp alice world 800 800", "spawn ITEM world 16 0", "spawn ITEM world 32 0",
                "spawn ITEM world 832 800", "spawn ITEM world 848 800");
        server.getWorld("world").getChunkAt(20, 20).setForceLoaded(true);
        run("lm status");
        tick(20);
        Thread.sleep(20);
        tick(20);
        run("lm status");
        assertEquals(1, count("§aLoaded Chunks: §f7"));
        assertEquals(1, count("§aLoaded Chunks: §f5"));
        // Of the seven, only 2,0 and 53,50 are unloaded.
        assertEquals(Set.of("0,0", "1,0", "50,50", "52,50", "20,20"), loaded("world"));
    }

    @Test
    void joinMoveAndWorldChangeMarkChunksActive() throws Exception {
        start("check-interval: 60", "check-interval: 1", "inactivity-time: 300", "inactivity-time: 2",
                "protect-spawn-chunks: true", "protect-spawn-chunks: false");
        run("spawn ITEM world 5 5", "spawn ITEM world 160 160", "spawn ITEM world 480 480", "spawn ITEM world_nether 160 160");
        tick(20);
        Thread.sleep(1500);
        run("join alice", "tp alice world 160 160", "tp alice world_nether 160 160", "tp alice world_nether 1600 1600");
        Thread.sleep(1000);
        tick(20);
        // Chunk 30,30 (block 480) was last touched 2.5 s ago, past the 2 s limit. The join, the
        // move and both world changes one second ago kept their chunks loaded.
        assertEquals(Set.of("0,0", "10,10"), loaded("world"));
        assertEquals(Set.of("10,10", "100,100"), loaded("world_nether"));

        Thread.sleep(1500);
        tick(20);
        // Another 1.5 s makes those marks stale as well; only 100,100, where alice now stands,
        // stays.
        assertEquals(Set.of(), loaded("world"));
        assertEquals(Set.of("100,100"), loaded("world_nether"));
    }
}
