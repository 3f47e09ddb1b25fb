package com.cytevia.particular.utils;

import net.dries007.tfc.client.overworld.ClientSolarCalculatorBridge;
import net.dries007.tfc.client.overworld.LevelRendererExtension;
import net.minecraft.class_2338;
import net.minecraft.class_638;

/**
 * Touches TFC's rendering API, so it stays untouched unless {@code TFC} is true.
 */
public class TFCSkyCompat {

    public static boolean rendersSky(class_638 level) {
        // The instanceof check loads a TFC class, so callers test TFC first.
        return (Object) level.method_28103() instanceof LevelRendererExtension;
    }

    /**
     * Elevation measured from the horizon.
     */
    public static float sunElevation(class_638 level, class_2338 pos) {
        // Zenith 0, the sun overhead, gives an elevation of a quarter turn.
        return 1.5707964f - ClientSolarCalculatorBridge.getSunPosition(level, pos).zenith();
    }

    public static float sunAzimuth(class_638 level, class_2338 pos) {
        // Raw TFC azimuth; Rainbow.place subtracts a quarter turn before using it as yaw.
        return ClientSolarCalculatorBridge.getSunPosition(level, pos).azimuth();
    }
}
