// Stand-in for Minecraft's Heightmap: which blocks count when finding the top of a column.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {

    public enum Types {
        MOTION_BLOCKING;

        /** Solid blocks and fluids block motion; air and plants do not. */
        public boolean counts(BlockState state) {
            return state.blocksMotion() || !state.getFluidState().isEmpty();
        }
    }

    private Heightmap() {
    }
}
