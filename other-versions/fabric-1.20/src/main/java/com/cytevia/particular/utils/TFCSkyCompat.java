/*
 * Static helpers that ask the imported sky extension whether a client level draws its own sky, and
 * where its sun sits at a block position.
 */
package com.cytevia.particular.utils;

import net.dries007.tfc.client.overworld.ClientSolarCalculatorBridge;
import net.dries007.tfc.client.overworld.LevelRendererExtension;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public class TFCSkyCompat {

    public static boolean rendersSky(ClientLevel level) {
        // True only when the level's dimension effects implement the extension interface.
        return level.effects() instanceof LevelRendererExtension;
    }

    public static float sunElevation(ClientLevel level, BlockPos pos) {
        // Elevation counts up from the horizon, so it is HALF_PI minus the zenith angle: a zenith
        // of 0 gives PI/2 (overhead), and a zenith of HALF_PI gives 0 (horizon).
        return Mth.HALF_PI - ClientSolarCalculatorBridge.getSunPosition(level, pos).zenith();
    }

    public static float sunAzimuth(ClientLevel level, BlockPos pos) {
        // The azimuth is passed through unchanged.
        return ClientSolarCalculatorBridge.getSunPosition(level, pos).azimuth();
    }
}
