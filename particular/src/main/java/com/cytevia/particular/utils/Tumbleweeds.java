package com.cytevia.particular.utils;

import com.cytevia.particular.ParticularConfig;
import com.cytevia.particular.particles.TumbleweedParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Rolls tumbleweeds across dry ground near the player.
 */
public class Tumbleweeds {

    /** Only so many rolling at once. */
    private static final int MAX_ALIVE = 12;

    /** How far above or below the player the ground may be. */
    private static final int MAX_HEIGHT_DIFFERENCE = 16;
    /** The nearest a tumbleweed may appear to the player. */
    private static final double MIN_DISTANCE = 8.0;

    /** Biomes at or below this base temperature get no tumbleweeds. */
    private static final float MIN_TEMPERATURE = 0.25F;

    /** Chance of a dead bush tumbleweed where no suitable plant grows. */
    private static final float BARE_GROUND_CHANCE = 0.1F;

    public static void tick(ClientLevel level) {
        if (!ParticularConfig.tumbleweeds()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.isPaused()) return;
        // None on the minimal particle setting.
        if (minecraft.options.particles().get() == ParticleStatus.MINIMAL) return;

        // Storms are level-wide rather than tied to the player's biome.
        boolean storm = level.isRaining();
        if (!storm && ParticularConfig.COMMON.tumbleweedStormsOnly.get()) return;

        RandomSource random = level.getRandom();
        // A chance per tick; at 1 or more every tick passes this roll.
        double chance = ParticularConfig.COMMON.tumbleweedFrequency.get()
                * (storm ? ParticularConfig.COMMON.tumbleweedStormBoost.get() : 1.0);
        if (random.nextDouble() >= chance) return;
        if (TumbleweedParticle.alive() >= MAX_ALIVE) return;
        TagKey<Block> ground = groundTag();
        // A tag string that does not parse stops all spawning.
        if (ground == null) return;

        // Only the half of the ring toward negative X and Z is tried.
        double angle = random.nextDouble() * Mth.TWO_PI;
        // Directions with cos + sin > 0 are turned half a circle. Angle 0 becomes π, which points
        // toward -X.
        if (Math.cos(angle) + Math.sin(angle) > 0) angle += Mth.PI;
        // The distance ranges from 8 to 24 blocks; the height limit is reused as the range's
        // width.
        double distance = MIN_DISTANCE + random.nextDouble() * MAX_HEIGHT_DIFFERENCE;

        int x = Mth.floor(minecraft.player.getX() + Math.cos(angle) * distance);
        int z = Mth.floor(minecraft.player.getZ() + Math.sin(angle) * distance);
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Compares the surface y with the player's feet.
        if (Math.abs(surface - minecraft.player.getY()) > MAX_HEIGHT_DIFFERENCE) return;

        BlockPos pos = new BlockPos(x, surface, z);
        // The block beneath the spawn spot must carry the ground tag.
        if (!level.getBlockState(pos.below()).is(ground)) return;
        Biome biome = level.getBiome(pos).value();
        // Only where nothing falls and the base temperature is above 0.25.
        if (biome.getPrecipitationAt(pos, level.getSeaLevel()) != Biome.Precipitation.NONE) return;
        if (biome.getBaseTemperature() <= MIN_TEMPERATURE) return;

        // A plant on the surface lends the tumbleweed its texture and tint; bare ground
        // sometimes yields a dead bush instead.
        BlockState plant = level.getBlockState(pos);
        float red = 1f, green = 1f, blue = 1f;
        if (plant.is(BlockTags.SWORD_EFFICIENT) && !plant.is(BlockTags.CROPS)) {
            BlockTintSource tintSource = minecraft.getBlockColors().getTintSource(plant, 0);
            if (tintSource != null) {
                int tint = tintSource.colorAsTerrainParticle(plant, level, pos);
                // Unpacks 0xRRGGBB; 0x80FF40 gives about 0.5, 1 and 0.25.
                red = ((tint >> 16) & 0xFF) / 255f;
                green = ((tint >> 8) & 0xFF) / 255f;
                blue = (tint & 0xFF) / 255f;
            }
        } else if (random.nextFloat() < BARE_GROUND_CHANCE) {
            // The dead bush keeps the white tint set above.
            plant = Blocks.DEAD_BUSH.defaultBlockState();
        } else {
            return;
        }

        TextureAtlasSprite sprite = minecraft.getModelManager().getBlockStateModelSet()
                .getParticleMaterial(plant).sprite();
        // Random spot within the chosen block column.
        minecraft.particleEngine.add(new TumbleweedParticle(level,
                x + random.nextDouble(), surface, z + random.nextDouble(), sprite, red, green, blue));
    }

    private static String parsedTag;
    private static TagKey<Block> groundTag;

    private static TagKey<Block> groundTag() {
        String configured = ParticularConfig.COMMON.tumbleweedGroundTag.get();
        // parsedTag starts null, so the first call always parses.
        if (!configured.equals(parsedTag)) {
            Identifier id = Identifier.tryParse(configured.startsWith("#")
                    ? configured.substring(1) : configured);
            // A bad string caches null, so it is not parsed again every tick.
            groundTag = id == null ? null : TagKey.create(Registries.BLOCK, id);
            parsedTag = configured;
        }
        return groundTag;
    }
}
