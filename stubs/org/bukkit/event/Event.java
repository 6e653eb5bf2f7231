package org.bukkit.event;

/**
 * Part of the stand-in Paper server (stubs/): something that happened, handed to the listeners.
 */
public abstract class Event {
}
