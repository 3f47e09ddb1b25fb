// Stand-in for Minecraft's Biome: a base temperature and whether anything falls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {

    public enum Precipitation { NONE, RAIN, SNOW }

    /** Below this temperature what falls is snow. */
    private static final float SNOW_TEMPERATURE = 0.15F;
    /** The air cools by this much for each block above the snow line's start, 16 over sea level. */
    private static final float COOLING_PER_BLOCK = 0.00125F;

    private final float baseTemperature;
    private final boolean hasPrecipitation;

    public Biome(float baseTemperature, boolean hasPrecipitation) {
        this.baseTemperature = baseTemperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation) {
            return Precipitation.NONE;
        }
        // Leaves out the noise that Minecraft adds to the height above the snow line, so every
        // column at one height cools alike.
        float temperature = baseTemperature - Math.max(0, pos.getY() - seaLevel - 16) * COOLING_PER_BLOCK;
        return temperature < SNOW_TEMPERATURE ? Precipitation.SNOW : Precipitation.RAIN;
    }
}
