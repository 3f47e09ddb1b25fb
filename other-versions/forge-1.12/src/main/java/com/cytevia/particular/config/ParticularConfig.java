/*
 * These are the mod's settings, held as public static fields that Forge's @Config system fills
 * from the particular config file. Client code reads them directly, as RainRippleSpawner and
 * SplashTrigger do on every tick. Range annotations declare bounds for numeric entries to the
 * config system, while the booleans and arrays carry none. ConfigSync copies edits made in the
 * in-game config screen back into these fields, so readers see them on their next read.
 */
package com.cytevia.particular.config;

import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Type.INSTANCE binds the config to this class's static fields, and the same id string is the one
 * ConfigSync checks and syncs.
 */
@Config(modid = "particular", type = Config.Type.INSTANCE, name = "particular")
public class ParticularConfig {

    // ============== Global toggles ==============
    @Config.Comment("Enable water splash particles")
    public static boolean waterSplash = true;

    @Config.Comment("Enable cascade particles")
    public static boolean cascades = true;

    @Config.Comment("Enable waterfall spray particles")
    public static boolean waterfallSpray = true;

    @Config.Comment("Enable firefly particles")
    public static boolean fireflies = true;

    @Config.Comment("Enable cave dust particles")
    public static boolean caveDust = true;

    @Config.Comment("Enable falling leaf particles dropped from leaf blocks")
    public static boolean fallingLeaves = true;

    @Config.Comment("Enable chest bubbles")
    public static boolean chestBubbles = true;

    @Config.Comment("Enable soul sand bubbles (gated stub - unused in 1.12.2)")
    public static boolean soulSandBubbles = true;
    @Config.Comment("Enable barrel bubbles (unused in 1.12.2)")
    public static boolean barrelBubbles = true;

    @Config.Comment("Enable popping bubbles")
    public static boolean poppingBubbles = true;

    /**
     * RainRippleSpawner.tick checks this first, so turning it off skips every other step there.
     */
    @Config.Comment("Enable rain ripples")
    public static boolean rainRipples = true;

    @Config.Comment("Enable water drip ripples")
    public static boolean waterDripRipples = true;

    @Config.Comment("Enable cake eating particles")
    public static boolean cakeEatingParticles = true;

    @Config.Comment("Enable emissive lava drips")
    public static boolean emissiveLavaDrips = true;

    /**
     * SplashTrigger.tick returns at once only when both this flag and waterSplash are off. With
     * either one on, every entity is still tracked, but only the enabled fluid can splash.
     */
    @Config.Comment("Enable lava splash particles when entities hit lava")
    public static boolean lavaSplash = true;


    // ============== Firefly settings ==============
    @Config.RangeInt(min = 0, max = 23999)
    @Config.Comment("Time when fireflies start spawning")
    public static int fireflyStartTime = 12000;

    @Config.RangeInt(min = 0, max = 23999)
    @Config.Comment("Time when fireflies stop spawning")
    public static int fireflyEndTime = 23000;

    /**
     * The minimum and maximum temperatures share a 0.0 to 2.0 range, and nothing here requires the
     * minimum to stay below the maximum.
     */
    @Config.RangeDouble(min = 0.0, max = 2.0)
    @Config.Comment("Minimum temperature for fireflies to spawn")
    public static double fireflyMinTemp = 0.5;

    @Config.RangeDouble(min = 0.0, max = 2.0)
    @Config.Comment("Maximum temperature for fireflies to spawn")
    public static double fireflyMaxTemp = 0.99;

    @Config.Comment("Whether fireflies can spawn in rain")
    public static boolean fireflyCanSpawnInRain = false;

    /**
     * These six entries have no range annotation, so the config system sets no bounds on their
     * values or their count.
     */
    @Config.Comment("Daily random factors for firefly spawning")
    public static double[] fireflyDailyRandom = {0.0, 0.0, 0.0, 0.33, 0.66, 1.0};

    /**
     * The default is 1/6, about 0.167, for grass and 1/12, about 0.083, for tall grass, and each
     * frequency is capped at 1.0 by its range.
     */
    @Config.RangeDouble(min = 0.0, max = 1.0)
    @Config.Comment("Frequency modifier for grass")
    public static double fireflyGrassFrequency = 1.0 / 6.0;

    @Config.RangeDouble(min = 0.0, max = 1.0)
    @Config.Comment("Frequency modifier for tall grass")
    public static double fireflyTallGrassFrequency = 1.0 / 12.0;

    @Config.RangeDouble(min = 0.0, max = 1.0)
    @Config.Comment("Frequency modifier for flowers")
    public static double fireflyFlowersFrequency = 1.0;

    @Config.RangeDouble(min = 0.0, max = 1.0)
    @Config.Comment("Frequency modifier for tall flowers")
    public static double fireflyTallFlowersFrequency = 0.5;

    @Config.Comment({"Extra blocks that also spawn fireflies (in addition to grass/flowers).",
            "Use block registry names, e.g. minecraft:fern, biomesoplenty:flower_0.",
            "These spawn at the flower frequency."})
    public static String[] fireflyExtraBlocks = {};

    @Config.Comment({"Biome whitelist for fireflies.",
            "When empty, fireflies may spawn in any biome (subject to the temperature range).",
            "When non-empty, fireflies ONLY spawn in these biomes (temperature range still applies).",
            "Uses biome registry names, e.g. minecraft:forest, minecraft:plains."})
    public static String[] fireflyBiomeWhitelist = {};


    // ============== Falling leaves settings ==============
    @Config.RangeInt(min = 1, max = Integer.MAX_VALUE)
    @Config.Comment("Chance of spawning falling leaves (higher = less frequent)")
    public static int fallingLeavesSpawnChance = 60;

    @Config.Comment("Whether falling leaves create ripples when landing on water")
    public static boolean fallingLeavesSpawnRipples = true;

    @Config.Comment("Whether falling leaves lay flat on the ground when they land")
    public static boolean fallingLeavesLayFlatOnGround = true;

    @Config.Comment("Whether ground-laid leaves snap to right angles instead of random rotations")
    public static boolean fallingLeavesLayFlatRightAngles = false;

    @Config.Comment({"Show a one-time chat notice when another mod that also adds leaf/foliage",
            "particles is detected (e.g. Falling Leaves), warning of possible doubled-up leaves."})
    public static boolean showCompatWarning = true;

    // ============== Water/lava splash ==============
    @Config.RangeDouble(min = 0.0, max = 100.0)
    @Config.Comment("Minimum fall distance (in blocks) required to trigger water splash particles")
    public static double waterSplashMinFallDistance = 0.0;

    @Config.Comment("Whether small splashes should emit water droplet particles")
    public static boolean waterSplashSmallDroplets = false;

    @Config.RangeDouble(min = 0.0, max = 1.0)
    @Config.Comment("Opacity of water and lava splash particles")
    public static double waterSplashOpacity = 1.0;

    /**
     * When this is false a soft water entry shows nothing, yet SplashTrigger still clears the fall
     * total and starts the cooldown.
     */
    @Config.Comment("Whether soft water entries should emit bubbles and tiny falling-water droplets instead of a full splash")
    public static boolean waterSplashSoftEntryParticles = true;

    // ============== Per-emitter cuboid toggles ==============
    @Config.Comment("Use 1-voxel cuboid particles for waterfall spray")
    public static boolean cuboidWaterfallSpray = false;

    /**
     * In soft entries, true sends droplets through CuboidParticle.spawnWhiteSplash and false uses
     * the vanilla WATER_SPLASH type, with the same position and motion either way.
     */
    @Config.Comment("Use 1-voxel cuboid particles for splash droplets")
    public static boolean cuboidSplashDroplets = true;

    // ============== Water/lava colours ==============
    @Config.Comment("Tint cuboid waterfall spray using the local biome water color")
    public static boolean waterCuboidBiomeTint = true;

    /**
     * Colours are packed 24-bit RGB with no alpha byte, so 0xFFFFFF, white, is the highest value
     * the range allows.
     */
    @Config.RangeInt(min = 0, max = 0xFFFFFF)
    @Config.Comment("Fallback color of cuboid waterfall spray when biome tinting is disabled (RGB hex)")
    public static int waterCuboidColor = 0xFFFFFF;

    /**
     * 0xFF681F splits into red 255, green 104 and blue 31.
     */
    @Config.RangeInt(min = 0, max = 0xFFFFFF)
    @Config.Comment("Color of cuboid lava droplets (RGB hex)")
    public static int lavaCuboidColor = 0xFF681F;

    // ============== Cave dust ==============
    @Config.RangeInt(min = 1, max = Integer.MAX_VALUE)
    @Config.Comment({"Chance of spawning cave dust (higher = less frequent)",
            "1.20.1 used 700, but 1.12.2 caves are tighter (less air per sample) and the dark",
            "below-sea band is far shorter, so 700 reads as barren. Lowered to match 1.20.1 feel."})
    public static int caveDustSpawnChance = 300;

    @Config.RangeInt(min = 1, max = Integer.MAX_VALUE)
    @Config.Comment("Base maximum age of cave dust particles")
    public static int caveDustBaseMaxAge = 200;

    /**
     * 0x808080 has all three channels at 128, which gives a mid grey.
     */
    @Config.RangeInt(min = 0, max = 0xFFFFFF)
    @Config.Comment("Color of cave dust particles (RGB hex)")
    public static int caveDustColor = 0x808080;

    /**
     * Unlike the cave dust chance and age fields, which start at 1, this one may be set to 0.
     */
    @Config.RangeInt(min = 0, max = Integer.MAX_VALUE)
    @Config.Comment("Duration of fade effect for cave dust particles")
    public static int caveDustFadeDuration = 20;

    @Config.RangeDouble(min = 0.0, max = 1.0)
    @Config.Comment("Maximum acceleration of cave dust particles")
    public static double caveDustMaxAcceleration = 0.03;

    @Config.RangeInt(min = 1, max = Integer.MAX_VALUE)
    @Config.Comment("Chance of changing acceleration for cave dust particles")
    public static int caveDustAccelChangeChance = 180;

    @Config.Comment({"Biomes where cave dust won't spawn",
            "Uses biome registry names (e.g. minecraft:lush_caves)"})
    public static String[] caveDustExcludeBiomes = {
            "minecraft:lush_caves",
            "minecraft:dripstone_caves",
            "minecraft:deep_dark"
    };

    @Config.Comment({"Cave dust particle shape",
            "true = solid grey square (faithful to 1.20.1: vanilla draws a single opaque texel = a square; mip-stable)",
            "false = generic_0 single-pixel sprite (mip-averages to a faded round blur on the block atlas - not recommended)"})
    public static boolean caveDustSquareParticle = true;

    /**
     * The subscriber annotation registers this static handler on the event bus, and the mod-id
     * test keeps config edits from other mods from causing a sync.
     */
    @Mod.EventBusSubscriber(modid = "particular")
    public static class ConfigSync {
        @SubscribeEvent
        public static void onConfigChanged(ConfigChangedEvent.OnConfigChangedEvent event) {
            // Putting the constant first means a null mod id just compares false instead of
            // throwing.
            if ("particular".equals(event.getModID())) {
                // This copies the values edited in the config screen into the static fields above,
                // where every reader picks them up.
                ConfigManager.sync("particular", Config.Type.INSTANCE);
            }
        }
    }
}
