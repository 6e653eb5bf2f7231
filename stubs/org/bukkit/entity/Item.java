package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Part of the stand-in Paper server (stubs/): a dropped item and its stack.
 */
public class Item extends Entity {

    private final ItemStack itemStack = new ItemStack();

    public Item(EntityType type, Location location) {
        super(type, location);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
