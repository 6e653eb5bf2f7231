/*
 * Makes each tick take longer on the test clock and checks the TPS warnings, titles, the recovery
 * message and the TPS shown by lm tps and lm status.
 */
package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The TPS warnings, measured from the stand-in server's tick times.
 */
class TPSMonitorTest extends PluginTest {

    @Test
    void lowTpsWarnsAdminsOnly() throws Exception {
        start("check-interval: 100", "check-interval: 20");
        // Five 150 ms ticks among normal ones only lower the one-minute average to 19.87.
        run("join alice op", "join bob", "lag 100");
        tick(5);
        run("lag 0");
        tick(100);
        assertEquals(0, count("[alice]"));

        run("lag 8");
        tick(1000);
        // Each lag tick takes 58 ms. After 715 of them (820 ticks in all) the window is not yet
        // full, so the average is (819 + 20 × 12.93) / 60 = 17.96; the 12.93 s before the first
        // tick count at full speed.
        assertEquals(1, count("[LagManager] Low TPS detected: 17.96"));
        assertEquals(1, count("[alice] " + PREFIX + "§cWaarschuwing: TPS is laag! §7(17.96)"));
        assertEquals(1, count("[alice] " + PREFIX + "⚠️ §eInstant Lag Detectie: TPS gedaald naar §c17.99§e!"));
        assertEquals(0, count("[bob]"));
    }

    @Test
    void criticalLagWarnsWithATitleAndRecovers() throws Exception {
        start("check-interval: 100", "check-interval: 20");
        run("join alice op", "lag 5000");
        tick(20);
        assertEquals(1, count("[LagManager] Critical TPS detected: 0.2"));
        assertEquals(1, count("[alice] " + PREFIX + "§4Kritiek: Server heeft ernstige lag! §7(0.2)"));
        // Each 5,050 ms tick lowers the unfilled one-minute average by 100/60, giving 20, 18.33,
        // 16.67, 15 and then 13.33. After 20 ticks the full window holds 12 ticks over 55.55 s,
        // which is 0.2 TPS.
        assertEquals(1, count("[alice] " + PREFIX + "🚨 §4KRITIEKE LAG DETECTIE: TPS §c13.33"));
        assertEquals(1, count("[alice] title: §4⚠️ KRITIEKE LAG ⚠️ / §cTPS: 13.33"));
        assertEquals(0, count("Lag Hersteld"));

        run("lag 0");
        tickUntil("Lag Hersteld");
        assertEquals(1, count("[alice] " + PREFIX + "✅ §aLag Hersteld! TPS: §f18"));
        assertEquals(1, count(" seconden)"));
    }

    @Test
    void noWarningsWhenTurnedOff() throws Exception {
        start("send-warnings: true", "send-warnings: false");
        run("join alice op", "lag 1000");
        tick(200);
        assertEquals(0, count("TPS detected"));
        assertEquals(0, count("[alice]"));
    }

    @Test
    void measuredTpsIsShownAndGatesTheLagOnlyCleanup() throws Exception {
        start("only-when-lagging: false", "only-when-lagging: true");
        run("spawn ITEM world 300 300 1 400");
        tick(100);
        run("lm clear");
        assertEquals(1, count("Handmatige cleanup uitgevoerd! §f0 "));

        run("lag 50");
        // Ticks now take 100 ms. The last 60 s then hold 601 ticks, 600 intervals, which is
        // exactly 10 TPS, and the lag-only cleanup runs.
        tick(700);
        run("lm tps", "lm status", "lm clear");
        assertEquals(1, count(PREFIX + "§aTPS: §f10 §7| §aMemory: "));
        assertEquals(2, count("§aTPS: §f10"));
        assertEquals(1, count("Handmatige cleanup uitgevoerd! §f1 "));
    }
}
