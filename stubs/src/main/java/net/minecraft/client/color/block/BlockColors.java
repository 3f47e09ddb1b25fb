// Stand-in for Minecraft's BlockColors: each stand-in block's tint, if it has one.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {

    /** The tint source of the block's tint layer, or null when the block is not tinted. */
    public BlockTintSource getTintSource(BlockState state, int tintIndex) {
        int tint = state.getBlock().tint();
        return tint == -1 || tintIndex != 0 ? null : (s, level, pos) -> tint;
    }
}
