// Stand-in for Minecraft's BlockState: the stand-in blocks have a single state each.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags().contains(tag);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.shape() == Block.Shape.AIR;
    }

    /** Whether entities and particles collide with the block. */
    public boolean blocksMotion() {
        return block.shape() == Block.Shape.SOLID;
    }

    public FluidState getFluidState() {
        return block.shape() == Block.Shape.FLUID ? FluidState.WATER : FluidState.EMPTY;
    }
}
