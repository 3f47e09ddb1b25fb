/*
 * Global registry of cascade filters; a position allows a cascade only when every registered
 * filter agrees.
 */
package com.cytevia.particular.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class ParticularApi {
    /**
     * Copy-on-write, so filters can be added while allowsCascade is iterating without a
     * ConcurrentModificationException.
     */
    private static final List<CascadeFilter> CASCADE_FILTERS = new CopyOnWriteArrayList<>();

    private ParticularApi() {
    }

    public static void addCascadeFilter(CascadeFilter filter) {
        CASCADE_FILTERS.add(filter);
    }

    /**
     * Stops at the first filter that returns false; with no filters registered it returns true.
     */
    public static boolean allowsCascade(Level level, BlockPos pos) {
        for (CascadeFilter filter : CASCADE_FILTERS) {
            if (!filter.allowsCascade(level, pos)) {
                return false;
            }
        }
        return true;
    }
}
