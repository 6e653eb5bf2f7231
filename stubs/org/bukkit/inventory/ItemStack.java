package org.bukkit.inventory;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Part of the stand-in Paper server (stubs/): a stack of items, with meta once some is set.
 */
public class ItemStack {

    private ItemMeta itemMeta;

    public boolean hasItemMeta() {
        return itemMeta != null;
    }

    public ItemMeta getItemMeta() {
        // Unlike Bukkit, gives the stored meta, not a copy.
        return itemMeta != null ? itemMeta : new ItemMeta();
    }

    public void setItemMeta(ItemMeta itemMeta) {
        this.itemMeta = itemMeta;
    }
}
