/*
 * Checks that the hopper tick interval is written into the server's global hopper transfer
 * cooldown on start and on reload.
 */
package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.papermc.paper.configuration.GlobalConfiguration;
import org.junit.jupiter.api.Test;

/**
 * The hopper interval in the server's hopper setting.
 */
class HopperManagerTest extends PluginTest {

    @Test
    void theIntervalLandsInTheServersHopperSetting() throws Exception {
        start();
        assertEquals(12, GlobalConfiguration.get().getHoppers().getTransferCooldown());
        assertEquals(1, count("[LagManager] Successfully set hopper transfer cooldown to: 12"));

        writeConfig("tick-interval: 12", "tick-interval: 4");
        run("lm reload");
        assertEquals(4, GlobalConfiguration.get().getHoppers().getTransferCooldown());

        // The key after the newline picks the enabled flag just above tick-interval. Once that
        // flag is false, the cooldown keeps the 4 set before, rather than going to 2 or back to
        // GlobalConfiguration's starting 8.
        writeConfig("tick-interval: 12", "tick-interval: 2", "enabled: true\n  tick-interval", "enabled: false\n  tick-interval");
        run("lm reload");
        assertEquals(4, GlobalConfiguration.get().getHoppers().getTransferCooldown());
    }
}
