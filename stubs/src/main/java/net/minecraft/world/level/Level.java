// Stand-in for Minecraft's Level: holds the blocks, biomes, rain and time of day that a run sets.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public class Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final Biome PLAINS = new Biome(0.8F, true);

    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final RandomSource random = RandomSource.create();
    private final EnvironmentAttributeSystem environmentAttributes = new EnvironmentAttributeSystem(this);
    private Function<BlockPos, Biome> biomes = pos -> PLAINS;
    private float oRainLevel;
    private float rainLevel;
    private long dayTime;

    public Level(DimensionType dimensionType) {
        this.dimensionType = dimensionType;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Always returns true and sends no block updates, unlike Minecraft, which returns false when
     * nothing changes or the position lies outside the world.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The y just above the highest block of the column that the heightmap counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (type.counts(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return Holder.direct(biomes.apply(pos));
    }

    /** Stand-in: sets which biome lies at each position. */
    public void setBiomes(Function<BlockPos, Biome> biomes) {
        this.biomes = biomes;
    }

    /**
     * Fixed at 63, whereas Minecraft reads the sea level from the dimension's generator settings.
     */
    public int getSeaLevel() {
        return 63;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public EnvironmentAttributeSystem environmentAttributes() {
        return environmentAttributes;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public float getRainLevel(float partialTick) {
        return Mth.lerp(partialTick, oRainLevel, rainLevel);
    }

    /**
     * Takes the value unclamped, unlike Minecraft, which clamps it to the range 0 to 1 first.
     */
    public void setRainLevel(float rainLevel) {
        this.oRainLevel = rainLevel;
        this.rainLevel = rainLevel;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }
}
