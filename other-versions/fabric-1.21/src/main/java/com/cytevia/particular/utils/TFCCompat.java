package com.cytevia.particular.utils;

import net.dries007.tfc.util.climate.Climate;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Every TFC touch in the rain tracking lives here and nowhere else. Referencing a TFC class is
 * enough to load it, so nothing in this file may run unless {@code TFC} says so.
 */
public class TFCCompat {

    public static boolean isCold(class_1937 level, class_2338 pos) {
        // Zero counts as cold here, matching warmEnoughToRain's strict > 0.
        return Climate.getInstantTemperature(level, pos) <= 0f;
    }

    /**
     * Whether TFC's climate supports rain in this level.
     */
    public static boolean simulatesRain(class_1937 level) {
        // Checked before warmEnoughToRain; when false, the vanilla biome check applies.
        return Climate.get(level).supportsRain();
    }

    public static boolean warmEnoughToRain(class_1937 level, class_2338 pos) {
        return Climate.getInstantTemperature(level, pos) > 0f;
    }
}
