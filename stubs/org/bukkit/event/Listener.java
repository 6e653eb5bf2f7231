package org.bukkit.event;

/**
 * Part of the stand-in Paper server (stubs/): a class whose @EventHandler methods get events.
 */
public interface Listener {
}
