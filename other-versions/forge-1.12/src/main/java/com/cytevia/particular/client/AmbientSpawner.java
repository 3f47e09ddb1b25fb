package com.cytevia.particular.client;

import com.cytevia.particular.config.ParticularConfig;
import com.cytevia.particular.particles.CaveDustParticle;
import com.cytevia.particular.particles.FireflyParticle;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.BlockDoublePlant;
import net.minecraft.block.BlockFlower;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.EnumSkyBlock;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Ticks the ambient particle spawners around the player.
 *
 * <p>Each tick it samples random positions around the player (667 samples within a 16-block
 * spread and 667 within a 32-block spread), and routes each block to {@link LeafSpawner}
 * (leaves), {@link #spawnFirefly} (grass/flowers) or {@link #tryCaveDust} (air below sea level).
 *
 * <p>The firefly frequency is re-rolled once per in-game day, at the configured start time,
 * by picking a random entry from {@link ParticularConfig#fireflyDailyRandom}.
 */
@SideOnly(Side.CLIENT)
public final class AmbientSpawner {

    private static final Random RANDOM = new Random();
    /**
     * At 1.0 the frequency gate in spawnFirefly never rejects, so fireflies run at full rate until
     * the first roll.
     */
    private static float fireflyFrequency = 1.0F;
    /**
     * Starts at Long.MIN_VALUE so the first matching tick always rolls, whatever the day index.
     */
    private static long lastFrequencyRollDay = Long.MIN_VALUE;

    private AmbientSpawner() {
    }

    /**
     * Per-tick driver.
     */
    public static void tick(World world) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) {
            return;
        }
        // Without at least one of the three sub-features enabled we'd still pay for the
        // sample scan; bail early so we don't.
        if (!ParticularConfig.fireflies && !ParticularConfig.caveDust && !ParticularConfig.fallingLeaves) {
            return;
        }

        updateFireflyFrequency(world);

        // Floor rather than an int cast so negative coordinates round down, e.g. -0.5 gives -1,
        // not 0.
        final int px = MathHelper.func_76128_c(mc.field_71439_g.field_70165_t);
        final int py = MathHelper.func_76128_c(mc.field_71439_g.field_70163_u);
        final int pz = MathHelper.func_76128_c(mc.field_71439_g.field_70161_v);

        // Reused across attempts so we don't allocate a position per sample.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Two samples per pass gives 1334 block samples per tick, half in the near spread and half
        // in the wide one.
        for (int i = 0; i < 667; i++) {
            sample(world, pos, px, py, pz, 16);
            sample(world, pos, px, py, pz, 32);
        }
    }

    /**
     * Re-rolls the global firefly frequency from {@code fireflyDailyRandom} once per day at the
     * configured start time.
     */
    private static void updateFireflyFrequency(World world) {
        long timeOfDay = world.func_72820_D() % 24000L;
        long day = world.func_72820_D() / 24000L;
        // Rolls only on the one tick whose time of day equals the start time; if that tick is
        // never seen, that day keeps the previous frequency.
        if (timeOfDay != (ParticularConfig.fireflyStartTime % 24000L)) {
            return;
        }
        // Stops a second roll when the same tick value is seen again within one day.
        if (day == lastFrequencyRollDay) {
            return;
        }
        double[] daily = ParticularConfig.fireflyDailyRandom;
        // A null or empty list keeps the current frequency, but the day is still marked as rolled.
        if (daily != null && daily.length > 0) {
            fireflyFrequency = (float) daily[RANDOM.nextInt(daily.length)];
        }
        lastFrequencyRollDay = day;
    }

    /** One ambient sample at a random offset of magnitude {@code radius}. */
    private static void sample(World world, BlockPos.MutableBlockPos pos, int px, int py, int pz, int radius) {
        // The difference of two draws gives an offset from -(radius-1) to radius-1 that peaks at
        // zero, e.g. -15..15 for radius 16.
        int bx = px + RANDOM.nextInt(radius) - RANDOM.nextInt(radius);
        int by = py + RANDOM.nextInt(radius) - RANDOM.nextInt(radius);
        int bz = pz + RANDOM.nextInt(radius) - RANDOM.nextInt(radius);
        pos.func_181079_c(bx, by, bz);
        if (!world.func_175667_e(pos)) {
            return;
        }
        IBlockState state = world.func_180495_p(pos);
        Block block = state.func_177230_c();
        ResourceLocation id = LeafSpawner.idOf(block);

        // A sample feeds at most one effect, in priority order leaves, fireflies, cave dust.
        if (ParticularConfig.fallingLeaves && LeafSpawner.isLeafBlock(block, id)) {
            // LeafSpawner gets an immutable copy of the reused mutable position.
            LeafSpawner.trySpawn(world, pos.func_185334_h(), state, block, id);
            return;
        }
        if (ParticularConfig.fireflies && tryFirefly(world, pos, block, id)) {
            return;
        }
        if (ParticularConfig.caveDust) {
            tryCaveDust(world, pos, block);
        }
    }

    /**
     * Returns true if the block was a firefly source (regardless of whether the spawn itself
     * went through) so the caller skips the cave-dust path.
     */
    private static boolean tryFirefly(World world, BlockPos pos, Block block, ResourceLocation id) {
        // One roll is shared by every source check, and extra blocks reuse the flower frequency.
        double val = RANDOM.nextDouble();
        boolean source =
                (block == Blocks.field_150349_c && val < ParticularConfig.fireflyGrassFrequency)
                        || (block == Blocks.field_150329_H && val < ParticularConfig.fireflyTallGrassFrequency)
                        || (block instanceof BlockFlower && val < ParticularConfig.fireflyFlowersFrequency)
                        || (block instanceof BlockDoublePlant && val < ParticularConfig.fireflyTallFlowersFrequency)
                        || (isFireflyExtraBlock(id) && val < ParticularConfig.fireflyFlowersFrequency);
        if (!source) {
            return false;
        }
        spawnFirefly(world, pos);
        return true;
    }

    private static boolean isFireflyExtraBlock(ResourceLocation id) {
        String[] extra = ParticularConfig.fireflyExtraBlocks;
        // No extra list, or a block with no id, never counts as a firefly source.
        if (extra == null || extra.length == 0 || id == null) {
            return false;
        }
        String key = id.toString();
        for (String e : extra) {
            if (key.equals(e)) {
                return true;
            }
        }
        return false;
    }

    private static boolean biomeAllowsFireflies(Biome biome) {
        String[] whitelist = ParticularConfig.fireflyBiomeWhitelist;
        // A null or empty whitelist allows every biome.
        if (whitelist == null || whitelist.length == 0) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.BIOMES.getKey(biome);
        String key = id == null ? "" : id.toString();
        for (String e : whitelist) {
            if (key.equals(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps in order: spawn-frequency roll, biome whitelist, rain gate, temp/time window, then
     * the particle emit at a fixed +0.5 / +0.5 / +0.5 offset.
     */
    private static void spawnFirefly(World world, BlockPos pos) {
        // A frequency of 0 rejects almost every attempt; 1 or more never rejects.
        if (RANDOM.nextDouble() > fireflyFrequency) {
            return;
        }
        Biome biome = world.func_180494_b(pos);
        if (!biomeAllowsFireflies(biome)) {
            return;
        }
        float downfall = biome.func_76727_i();
        if (world.func_72896_J() && !ParticularConfig.fireflyCanSpawnInRain) {
            return;
        }
        // Wetter biomes get a smaller bound and spawn more often, e.g. downfall 0.8 gives 1 in 22.
        // A gate below 1 skips the spawn rather than passing a non-positive bound to nextInt,
        // which throws.
        int rainGate = 30 - (int) (downfall * 10);
        if (rainGate < 1 || RANDOM.nextInt(rainGate) != 0) {
            return;
        }
        long time = world.func_72820_D() % 24000L;
        float temp = biome.func_185353_n();
        // The window does not wrap past midnight; a start time later than the end time blocks
        // every tick.
        if (time < ParticularConfig.fireflyStartTime || time > ParticularConfig.fireflyEndTime) {
            return;
        }
        if (temp < ParticularConfig.fireflyMinTemp || temp > ParticularConfig.fireflyMaxTemp) {
            return;
        }
        add(new FireflyParticle(world, pos.func_177958_n() + 0.5,
                pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5,
                ParticleSprites.firefly()));
    }

    /**
     * Cave dust spawns only on AIR blocks below sea level, with chance scaled by darkness and
     * depth.
     */
    private static void tryCaveDust(World world, BlockPos pos, Block block) {
        if (block != Blocks.field_150350_a) {
            return;
        }
        // The bound is clamped to at least 1 because nextInt throws on zero or negative values;
        // settings of 1 or less pass every sample.
        if (RANDOM.nextInt(Math.max(1, ParticularConfig.caveDustSpawnChance)) != 0) {
            return;
        }
        int seaLevel = world.func_181545_F();
        // Positions at sea level or above never get dust.
        if (pos.func_177956_o() >= seaLevel) {
            return;
        }
        if (!isValidBiome(world.func_180494_b(pos))) {
            return;
        }
        // Both factors are normalised to [0..1] and multiplied: darkness from sky light
        // (capped at 8), then depth below sea level.
        int sky = Math.min(8, world.func_175642_b(EnumSkyBlock.SKY, pos));
        // Sky light of 8 or more gives a chance of zero here, so dust needs some darkness.
        float lightChance = 1.0F - (sky / 8.0F);
        // With sea level 63 the span is about 47.6, so full depth chance is reached about 48
        // blocks down. For example, y 39 gives about 0.50, and with sky light 2 (0.75) the total
        // chance is about 0.38.
        float depthSpan = seaLevel * 96.0F / 127.0F;
        float depthChance = Math.min(1.0F, (seaLevel - pos.func_177956_o()) / depthSpan);
        if (RANDOM.nextFloat() >= lightChance * depthChance) {
            return;
        }
        // Spawn at a random sub-block offset rather than the dead centre.
        double x = pos.func_177958_n() + RANDOM.nextDouble();
        double y = pos.func_177956_o() + RANDOM.nextDouble();
        double z = pos.func_177952_p() + RANDOM.nextDouble();
        // The square-particle config swaps which texture is used.
        boolean square = ParticularConfig.caveDustSquareParticle;
        TextureAtlasSprite dustSprite = square
                ? ParticleSprites.caveDust()
                : ParticleSprites.caveDustRound();
        add(new CaveDustParticle(world, x, y, z, 1.0F, dustSprite, square));
    }

    private static boolean isValidBiome(Biome biome) {
        ResourceLocation id = ForgeRegistries.BIOMES.getKey(biome);
        if (id == null) {
            return true;
        }
        String key = id.toString();
        String[] excluded = ParticularConfig.caveDustExcludeBiomes;
        if (excluded != null) {
            for (String e : excluded) {
                if (key.equals(e)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Hands a particle to the client's particle manager. */
    public static void add(Particle particle) {
        Minecraft.func_71410_x().field_71452_i.func_78873_a(particle);
    }
}
