package org.bukkit.scheduler;

/**
 * Part of the stand-in Paper server (stubs/): a scheduled task; it can be cancelled from any thread.
 */
public interface BukkitTask {

    /**
     * Bukkit's BukkitTask also offers getTaskId, getOwner, isSync and isCancelled.
     */
    void cancel();
}
