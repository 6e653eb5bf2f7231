package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * Part of the stand-in Paper server (stubs/): a redstone signal at a block.
 */
public class BlockRedstoneEvent extends Event {

    private final Block block;

    public BlockRedstoneEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
