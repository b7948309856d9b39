// Stand-in for the Bukkit server API (org.bukkit.event.block.BlockEvent), for the console server only.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** An event about a block. */
public abstract class BlockEvent extends Event {
    protected Block block;

    public BlockEvent(Block theBlock) { this.block = theBlock; }

    public final Block getBlock() { return block; }
}
