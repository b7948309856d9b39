// Stand-in for the Bukkit server API (org.bukkit.inventory.meta.BlockStateMeta), for the console server only.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

/** Meta of an item that carries a block state (e.g. a shulker box). */
public interface BlockStateMeta extends ItemMeta {
    BlockState getBlockState();
}
