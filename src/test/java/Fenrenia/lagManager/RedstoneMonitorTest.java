/*
 * Feeds signal counts through the redstone console line and checks the farm warnings sent to
 * operators and the console, and the lm redstone report.
 */
package Fenrenia.lagManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The redstone farm reports and lm redstone.
 */
class RedstoneMonitorTest extends PluginTest {

    @Test
    void laggyFarmsAreReportedOnceAndListed() throws Exception {
        start("critical-threshold: 50.0", "critical-threshold: 40.0");
        // The five nether components, two blocks apart, form one farm of 4 + 4 + 4 + 4 + 5 = 21
        // signals per second; the overworld component forms another with 40.
        run("join alice op", "join bob", "redstone world 0 64 0 40",
                "redstone world_nether 0 64 0 4", "redstone world_nether 2 64 0 4", "redstone world_nether 4 64 0 4",
                "redstone world_nether 6 64 0 4", "redstone world_nether 8 64 0 5");
        assertEquals(1, count("[alice] " + PREFIX + "⚠️ §6Laggy Small Redstone Farm Detected"));
        assertEquals(1, count("[LagManager] Laggy Small redstone farm detected: world_0_0_"));
        assertEquals(1, count("[alice] " + PREFIX + "🚨 §4CRITICAL MEDIUM REDSTONE FARM LAG!"));
        assertEquals(1, count("[alice] title: §4⚠️ MEDIUM FARM LAG ⚠️ / §c21.0 signals/sec"));
        assertEquals(1, count("[LagManager] CRITICAL MEDIUM REDSTONE FARM LAG: world_nether_0_0_"));
        // Alice gets three lines: the small warning, the critical warning and its title. Only the
        // medium farm counts as critical.
        assertEquals(3, count("[alice]"));
        assertEquals(0, count("[bob]"));

        run("lm redstone");
        assertEquals(1, count("§aActive Farms: §f2"));
        assertEquals(1, count("§f- §eSmall§f: §a1 §7farms"));
        assertEquals(1, count("§f- §eMedium§f: §a1 §7farms"));
        // Adjusted rates are 40 × 1.2 = 48 for the small farm and 21 × 2 = 42 for the medium one.
        assertEquals(1, count("§eSmall §f- §c40.00§f/s §7(adj: §c48.00§f) §7[§f1 components§7]"));
        assertEquals(1, count("§cMedium §f- §c21.00§f/s §7(adj: §c42.00§f) §7[§f5 components§7]"));
    }

    @Test
    void turnedOffItReportsNothingAndSaysSo() throws Exception {
        // The newline and next key pick the enabled flag just above signal-threshold, since
        // writeConfig replaces every match.
        start("enabled: true\n  signal-threshold", "enabled: false\n  signal-threshold");
        run("join alice op", "redstone world 0 64 0 100", "lm redstone");
        assertEquals(0, count("[alice]"));
        assertEquals(1, count(PREFIX + "§cRedstone monitoring is niet ingeschakeld!"));
    }
}
