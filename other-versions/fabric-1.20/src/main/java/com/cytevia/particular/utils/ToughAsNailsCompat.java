/*
 * Bridges to the Tough As Nails temperature API. A position counts as cold only when its
 * temperature level is ICY or COLD, so every warmer level returns false.
 */
package com.cytevia.particular.utils;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

import toughasnails.api.temperature.TemperatureHelper;
import toughasnails.api.temperature.TemperatureLevel;

public class ToughAsNailsCompat {
    public static boolean isTemperatureEnabled() {
        return TemperatureHelper.isTemperatureEnabled();
    }

    public static boolean isCold(class_1937 level, class_2338 pos) {
        TemperatureLevel temperature = TemperatureHelper.getTemperatureAtPos(level, pos);
        return temperature == TemperatureLevel.ICY || temperature == TemperatureLevel.COLD;
    }
}
