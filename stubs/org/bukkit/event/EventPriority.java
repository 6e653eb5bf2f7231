package org.bukkit.event;

/**
 * Part of the stand-in Paper server (stubs/): handlers run from the lowest priority up.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
