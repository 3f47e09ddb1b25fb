/*
 * Decides whether a position is cold by asking the first available temperature source in a fixed
 * order. Cold Sweat comes first, then Tough As Nails but only when its temperature system is
 * enabled, then TerraFirmaCraft, and otherwise the biome at the position.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.platform.Services;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class TemperatureCompat {
    /**
     * These loaded-mod checks run once, when the class initialises.
     */
    private static final boolean COLD_SWEAT = Services.PLATFORM.isModLoaded("cold_sweat");
    private static final boolean TOUGH_AS_NAILS = Services.PLATFORM.isModLoaded("toughasnails");
    private static final boolean TFC = Services.PLATFORM.isModLoaded("tfc");

    public static boolean isCold(class_1937 level, class_1309 living, class_2338 pos) {
        if (COLD_SWEAT) {
            return ColdSweatCompat.isCold(level, living, pos);
        }
        if (TOUGH_AS_NAILS && ToughAsNailsCompat.isTemperatureEnabled()) {
            return ToughAsNailsCompat.isCold(level, pos);
        }
        if (TFC) {
            return TFCCompat.isCold(level, pos);
        }
        return level.method_23753(pos).comp_349().method_33599(pos);
    }
}
