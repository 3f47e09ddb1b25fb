/*
 * Turns the per-block animate tick into drifting motes. onAnimateTick sorts the state into air,
 * pollen, mushroom or moss cases. It rolls that case's configured chance, checks where the mote
 * may appear, and passes a position, palette and vertical speed to spawn. spawn then applies the
 * particle setting and a 32-block range before it creates and tints the particle.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.Particles;
import com.cytevia.particular.ParticularConfig;

import net.minecraft.class_1937;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2356;
import net.minecraft.class_2521;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4066;
import net.minecraft.class_5819;
import net.minecraft.class_703;

/**
 * Spawns ambient motes from the block animate tick: spores floating through lush caves,
 * daytime pollen from flowers, and spores shed by moss and mushrooms.
 */
public class AmbientMotes {
    /**
     * Day is the first 12000 ticks of each 24000-tick cycle; the pollen check compares the time
     * modulo 24000 against this value.
     */
    private static final long DAY_END = 12_000;
    // Half-extent of each mote's random horizontal drift velocity.
    private static final double DRIFT = 0.006;

    private static final int[] POLLEN = {0xFFEC82, 0xFFF6B0, 0xFADE68, 0xFFFCD6};
    private static final int[] MOSS_SPORES = {0xC4E296, 0xD6ECB2, 0xB0D084};
    private static final int[] BROWN_SPORES = {0xC4A07E, 0xDEC4AA};
    private static final int[] RED_SPORES = {0xEBD7CD, 0xF4E6DE};

    public static void onAnimateTick(class_1937 world, class_2338 pos, class_2680 state, class_5819 random) {
        // Air only ever yields lush-cave spores and always returns here, whatever the roll.
        if (state.method_26215()) {
            // Spores floating freely through the air of lush caves.
            if (ParticularConfig.spores() && random.method_43048(ParticularConfig.COMMON.lushCaveSporeChance.get()) == 0) {
                if (!world.method_23753(pos).method_40225(class_1972.field_29218)) return;
                // Lift here runs from -0.003 to +0.003, centred on zero, so these spores hover
                // rather than rise or sink.
                spawn(random, MOSS_SPORES, pos.method_10263() + random.method_43058(), pos.method_10264() + random.method_43058(),
                        pos.method_10260() + random.method_43058(), random.method_43058() * DRIFT - DRIFT / 2);
            }
            return;
        }
        class_2248 block = state.method_26204();
        if (block instanceof class_2356 || block instanceof class_2521) {
            // pollenFrequency is used as a per-tick probability: a value of 0.05 passes on about
            // one tick in twenty.
            if (ParticularConfig.pollen() && random.method_43058() < ParticularConfig.COMMON.pollenFrequency.get()) {
                // Pollen only during the day and out of the rain.
                if (world.method_8532() % 24000L < DAY_END && !world.method_8520(pos.method_10084())) {
                    // Pollen starts 0.3 to 0.7 across the block and 0.5 to 0.9 up, and always
                    // rises at 0.004 to 0.01.
                    spawn(random, POLLEN, pos.method_10263() + 0.3 + random.method_43058() * 0.4,
                            pos.method_10264() + 0.5 + random.method_43058() * 0.4,
                            pos.method_10260() + 0.3 + random.method_43058() * 0.4, 0.004 + random.method_43058() * 0.006);
                }
            }
        } else if (ParticularConfig.spores()) {
            boolean brown = block == class_2246.field_10251 || block == class_2246.field_10580;
            if (brown || block == class_2246.field_10559 || block == class_2246.field_10240) {
                if (random.method_43058() >= ParticularConfig.COMMON.mushroomSporeFrequency.get()) return;
                // Mushroom blocks shed from their underside, and only into open air.
                boolean cap = block == class_2246.field_10580 || block == class_2246.field_10240;
                // Only caps need air beneath them; the two non-cap mushroom blocks shed regardless
                // of what is below.
                if (cap && !world.method_8320(pos.method_10074()).method_26215()) return;
                // Caps spawn 0.05 below their base and the others 0.3 above it; the negative lift
                // makes every mushroom spore sink.
                spawn(random, brown ? BROWN_SPORES : RED_SPORES,
                        pos.method_10263() + 0.2 + random.method_43058() * 0.6,
                        cap ? pos.method_10264() - 0.05 : pos.method_10264() + 0.3,
                        pos.method_10260() + 0.2 + random.method_43058() * 0.6,
                        -0.003 - random.method_43058() * 0.004);
            } else if (block == class_2246.field_28681 || block == class_2246.field_28680) {
                if (random.method_43058() >= ParticularConfig.COMMON.sporeFrequency.get()) return;
                // The top face wins when both faces are open; if neither neighbour is air, the
                // roll is spent and nothing spawns.
                if (world.method_8320(pos.method_10084()).method_26215()) {
                    // Rise off the top face.
                    spawn(random, MOSS_SPORES, pos.method_10263() + random.method_43058(), pos.method_10264() + 1.05,
                            pos.method_10260() + random.method_43058(), 0.002 + random.method_43058() * 0.004);
                } else if (world.method_8320(pos.method_10074()).method_26215()) {
                    // Fall off the underside.
                    spawn(random, MOSS_SPORES, pos.method_10263() + random.method_43058(), pos.method_10264() - 0.05,
                            pos.method_10260() + random.method_43058(), -0.002 - random.method_43058() * 0.004);
                }
            }
        }
    }

    private static void spawn(class_5819 random, int[] palette, double x, double y, double z, double lift) {
        class_310 mc = class_310.method_1551();
        class_4066 status = mc.field_1690.method_42475().method_41753();
        // field_18199 drops every mote; field_18198 drops each mote whose random boolean comes up
        // true.
        if (status == class_4066.field_18199 || (status == class_4066.field_18198
                && random.method_43056())) return;
        // Needs field_1724 to be present and within 32 blocks, compared as squared distance
        // against 1024.
        if (mc.field_1724 == null || mc.field_1724.method_5649(x, y, z) > 32 * 32) return;
        class_703 mote = mc.field_1713.method_3056(Particles.MOTE(), x, y, z,
                (random.method_43058() * 2 - 1) * DRIFT, lift, (random.method_43058() * 2 - 1) * DRIFT);
        if (mote == null) return;
        int rgb = palette[random.method_43048(palette.length)];
        // Each channel is shifted, masked to a byte and scaled to 0..1, so 0x80FF00 gives about
        // 0.502, 1.0 and 0.0.
        mote.method_3084((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f);
    }
}
