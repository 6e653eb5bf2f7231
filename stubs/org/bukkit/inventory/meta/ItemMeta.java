package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

/**
 * Part of the stand-in Paper server (stubs/): an item stack's meta, here its display name.
 */
public class ItemMeta {

    private Component displayName;

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }
}
