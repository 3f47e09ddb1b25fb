package com.cytevia.particular.utils;

import com.momosoftworks.coldsweat.api.util.Temperature;
import com.momosoftworks.coldsweat.common.capability.handler.EntityTempManager;
import com.momosoftworks.coldsweat.config.ConfigSettings;
import com.momosoftworks.coldsweat.util.world.WorldHelper;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class ColdSweatCompat {
    /** Whether Cold Sweat considers it cold here: the entity's world temperature when Cold Sweat
     * tracks its temperature, otherwise the biome temperature at the position, compared against
     * Cold Sweat's configured minimum temperature. */
    public static boolean isCold(class_1937 level, class_1309 living, class_2338 pos) {
        double temperature = EntityTempManager.isTemperatureEnabled(living)
                ? Temperature.get(living, Temperature.Trait.WORLD)
                : WorldHelper.getBiomeTemperature(level, level.method_23753(pos));
        // The comparison is strict, so a temperature equal to the configured minimum is not cold.
        return temperature < ConfigSettings.MIN_TEMP.get();
    }
}
