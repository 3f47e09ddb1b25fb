/*
 * Predicate that decides whether a cascade may happen at a block position.
 */
package com.cytevia.particular.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface CascadeFilter {
    boolean allowsCascade(Level level, BlockPos origin);
}
