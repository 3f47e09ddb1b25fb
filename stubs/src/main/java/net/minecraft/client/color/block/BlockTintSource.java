// Stand-in for Minecraft's BlockTintSource: the colour a block's texture is tinted with.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockTintSource {
    /** The RGB tint of the block's particles at the position. */
    int colorAsTerrainParticle(BlockState state, Level level, BlockPos pos);
}
