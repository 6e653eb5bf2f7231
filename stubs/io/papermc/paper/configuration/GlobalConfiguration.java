package io.papermc.paper.configuration;

import org.bukkit.Bukkit;

/**
 * Part of the stand-in Paper server (stubs/): the server's global configuration, here its hopper
 * transfer cooldown in ticks (8 until something sets it).
 */
public class GlobalConfiguration {

    private final Hoppers hoppers = new Hoppers();

    public static GlobalConfiguration get() {
        return Bukkit.getServer().getGlobalConfiguration();
    }

    public Hoppers getHoppers() {
        return hoppers;
    }

    /**
     * The hopper settings.
     */
    public static class Hoppers {

        private int transferCooldown = 8;

        public int getTransferCooldown() {
            return transferCooldown;
        }

        public void setTransferCooldown(int transferCooldown) {
            this.transferCooldown = transferCooldown;
            Bukkit.getServer().log("[INFO] Hopper transfer cooldown is now " + transferCooldown + " ticks");
        }
    }
}
