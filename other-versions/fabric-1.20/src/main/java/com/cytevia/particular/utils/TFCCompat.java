/*
 * Thin wrappers over the TerraFirmaCraft climate API. A position counts as cold when its
 * temperature is at or below 0, and rain counts as simulated whenever the level's climate model is
 * not the biome-based one.
 */
package com.cytevia.particular.utils;

import net.dries007.tfc.util.climate.Climate;
import net.dries007.tfc.util.climate.ClimateModels;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class TFCCompat {
    public static boolean isCold(class_1937 level, class_2338 pos) {
        return Climate.getTemperature(level, pos) <= 0f;
    }

    public static boolean simulatesRain(class_1937 level) {
        return Climate.model(level).type() != ClimateModels.BIOME_BASED.get();
    }

    public static boolean warmEnoughToRain(class_1937 level, class_2338 pos) {
        return Climate.warmEnoughToRain(level, pos);
    }
}
