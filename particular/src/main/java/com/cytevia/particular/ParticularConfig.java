/*
 * Declares every setting of the mod with its default, its range and the comment written above it
 * in the file, and builds the spec from them once. The four boolean accessors read the master
 * switches through get() on every call. Each job therefore sees the value from the latest read of
 * the file without keeping its own copy. The finer settings are read straight from COMMON.
 */
package com.cytevia.particular;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The settings of particular-common.toml. Main registers COMMON_SPEC, which reads the file; the
 * jobs read COMMON. A list keeps its instance until the file is read again, so ScreenShake and
 * FootstepDust can compare it by reference to know when to parse it again.
 */
public class ParticularConfig {

    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;

    static {
        // Common must define every entry on the builder before build() is called, because the spec
        // is made from what has been defined by then. Both fields are set once, when the class is
        // first loaded.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        COMMON = new Common(builder);
        COMMON_SPEC = builder.build();
    }

    public static boolean screenShake() {
        return COMMON.screenShake.get();
    }

    public static boolean tumbleweeds() {
        return COMMON.tumbleweeds.get();
    }

    public static boolean rainbows() {
        return COMMON.rainbows.get();
    }

    public static boolean footstepDust() {
        return COMMON.footstepDust.get();
    }

    /**
     * Holds one value handle per entry, grouped by job. A handle returns the current value on
     * get(), and the tests change values through set().
     */
    public static class Common {
        public final ModConfigSpec.BooleanValue screenShake;
        public final ModConfigSpec.DoubleValue screenShakeIntensity;
        public final ModConfigSpec.ConfigValue<List<? extends String>> screenShakeSounds;

        public final ModConfigSpec.BooleanValue tumbleweeds;
        public final ModConfigSpec.BooleanValue tumbleweedStormsOnly;
        public final ModConfigSpec.DoubleValue tumbleweedFrequency;
        public final ModConfigSpec.DoubleValue tumbleweedStormBoost;
        public final ModConfigSpec.ConfigValue<String> tumbleweedGroundTag;
        public final ModConfigSpec.DoubleValue tumbleweedGravity;
        public final ModConfigSpec.DoubleValue tumbleweedRotation;
        public final ModConfigSpec.DoubleValue tumbleweedBounciness;

        public final ModConfigSpec.BooleanValue rainbows;
        public final ModConfigSpec.DoubleValue rainbowChance;
        public final ModConfigSpec.IntValue rainbowDuration;
        public final ModConfigSpec.DoubleValue rainbowOpacity;

        public final ModConfigSpec.BooleanValue footstepDust;
        public final ModConfigSpec.BooleanValue footstepDustMobs;
        public final ModConfigSpec.BooleanValue footstepDustReplaceSprint;
        public final ModConfigSpec.BooleanValue footstepDustReplaceLanding;
        public final ModConfigSpec.ConfigValue<List<? extends String>> footstepDustBlocks;

        /**
         * Each builder.comment applies to the define that follows it, which is why every entry in
         * the written file has a comment line right above it.
         */
        Common(ModConfigSpec.Builder builder) {
            screenShake = builder.comment("Shake the camera when loud sounds play nearby")
                    .define("screenShake", true);
            screenShakeIntensity = builder.comment("Multiplier for the strength of every shake")
                    .defineInRange("screenShakeIntensity", 1.0, 0.0, 4.0);
            // Each entry holds four fields separated by |. With the defaults, an explosion shakes
            // at full strength for 20 ticks within 32 blocks, and thunder at half strength for 40
            // ticks within 128 blocks. The validator only checks that an entry is a String, so a
            // malformed entry still loads and is left to the code that parses the list.
            screenShakeSounds = builder.comment("Sounds that shake the camera, as \"sound id|intensity|duration in ticks|radius in blocks\"")
                    .defineList("screenShakeSounds", List.of("minecraft:entity.generic.explode|1.0|20|32",
                            "minecraft:entity.lightning_bolt.thunder|0.5|40|128"), entry -> entry instanceof String);

            tumbleweeds = builder.comment("Roll tumbleweeds across dry, warm ground near the player")
                    .define("tumbleweeds", true);
            tumbleweedStormsOnly = builder.comment("Only roll tumbleweeds while it storms")
                    .define("tumbleweedStormsOnly", false);
            // With the defaults, a try comes with chance 0.01 each tick, about one per 100 ticks.
            // While it storms the 3.0 boost multiplies that to 0.03.
            tumbleweedFrequency = builder.comment("Chance per tick that a tumbleweed is tried")
                    .defineInRange("tumbleweedFrequency", 0.01, 0.0, 1.0);
            tumbleweedStormBoost = builder.comment("Multiplier for the chance while it storms")
                    .defineInRange("tumbleweedStormBoost", 3.0, 1.0, 100.0);
            // Written with a leading #, like the tag entries of footstepDustBlocks.
            tumbleweedGroundTag = builder.comment("Block tag of the ground tumbleweeds roll over")
                    .define("tumbleweedGroundTag", "#minecraft:sand");
            tumbleweedGravity = builder.comment("How strongly tumbleweeds fall")
                    .defineInRange("tumbleweedGravity", 0.5, 0.0, 2.0);
            tumbleweedRotation = builder.comment("How far tumbleweeds spin each tick, in radians")
                    .defineInRange("tumbleweedRotation", 0.4, 0.0, 2.0);
            tumbleweedBounciness = builder.comment("Upward speed a tumbleweed bounces off the ground with")
                    .defineInRange("tumbleweedBounciness", 0.2, 0.0, 1.0);

            rainbows = builder.comment("Let a rainbow form when rain stops")
                    .define("rainbows", true);
            rainbowChance = builder.comment("Chance that a rainbow forms when rain stops over the player")
                    .defineInRange("rainbowChance", 0.5, 0.0, 1.0);
            // Counted in seconds, while the shake durations are in ticks. A value outside 1 to
            // 3600, such as 99999, reads as the default 90.
            rainbowDuration = builder.comment("How long a rainbow lasts, in seconds")
                    .defineInRange("rainbowDuration", 90, 1, 3600);
            rainbowOpacity = builder.comment("Opacity of the rainbow")
                    .defineInRange("rainbowOpacity", 1.0, 0.0, 1.0);

            footstepDust = builder.comment("Puff dust under feet that run or land on dusty blocks")
                    .define("footstepDust", true);
            footstepDustMobs = builder.comment("Also puff dust under mobs, not only players")
                    .define("footstepDustMobs", true);
            footstepDustReplaceSprint = builder.comment("Replace the sprint particles on dusty blocks with dust")
                    .define("footstepDustReplaceSprint", true);
            footstepDustReplaceLanding = builder.comment("Replace the block chips of hard landings on dusty blocks with a dust ring")
                    .define("footstepDustReplaceLanding", true);
            // Block ids and #tags share one list, and as with screenShakeSounds the validator
            // accepts any String.
            footstepDustBlocks = builder.comment("Dusty blocks, as block ids or #block tags")
                    .defineList("footstepDustBlocks", List.of("#minecraft:sand", "minecraft:gravel"),
                            entry -> entry instanceof String);
        }
    }
}
