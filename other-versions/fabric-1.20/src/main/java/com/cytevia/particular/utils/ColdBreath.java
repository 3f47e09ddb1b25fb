package com.cytevia.particular.utils;

import com.cytevia.particular.Particles;
import com.cytevia.particular.ParticularConfig;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * Exhales little pale puffs from living entities near the player whenever the temperature
 * where they stand counts as cold.
 */
public class ColdBreath {
    // One breath every 3.5 s idle, 1.5 s sprinting.
    private static final int BREATH_PERIOD = 70;
    private static final int SPRINT_BREATH_PERIOD = 30;
    /**
     * Puffs fall on phases 0, 2, 4, 6 and 8, so each breath is five puffs.
     */
    private static final int EXHALE_TICKS = 10;
    private static final int PUFF_INTERVAL = 2;
    // Coprime to the period so a crowd's puffs don't pulse in lockstep.
    private static final int PHASE_SPREAD = 17;
    private static final double RANGE_SQ = 32 * 32;
    private static final double EXHALE_SPEED = 0.03;
    private static final double RISE_SPEED = 0.005;
    private static final double JITTER = 0.006;

    public static void tick(class_638 level) {
        if (!ParticularConfig.coldBreath()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1493()) return;
        boolean mobs = ParticularConfig.COMMON.coldBreathMobs.get();
        boolean hideOwn = mc.field_1690.method_31044().method_31034() && !ParticularConfig.COMMON.coldBreathFirstPerson.get();
        for (class_1297 entity : level.method_18112()) {
            if (!(entity instanceof class_1309 living) || (!mobs && !(entity instanceof class_1657))) continue;
            int period = living.method_5624() ? SPRINT_BREATH_PERIOD : BREATH_PERIOD;
            // Each id shifts the cycle by 17 ticks. Age 19 with id 3 gives (19 + 51) % 70 = 0, so
            // that entity puffs.
            int phase = (living.field_6012 + living.method_5628() * PHASE_SPREAD) % period;
            // The cheap phase checks come first, so the distance, breathing and temperature
            // lookups run only on puff ticks.
            if (phase >= EXHALE_TICKS || phase % PUFF_INTERVAL != 0) continue;
            if (hideOwn && living == mc.field_1724) continue;
            if (living.method_5858(mc.field_1724) > RANGE_SQ || !breathes(living)) continue;
            // Temperature is sampled at the block containing the eye position.
            if (!TemperatureCompat.isCold(level, living, class_2338.method_49638(living.method_33571()))) continue;
            exhale(level, living);
        }
    }

    /** Only living, visible, non-spectating entities above water exhale, and not armor stands
     * or entities of the excluded group. */
    private static boolean breathes(class_1309 living) {
        return living.method_5805() && !(living instanceof class_1531) && !living.method_5767()
                && !living.method_7325() && !living.method_5869() && !living.method_6094()
                && living.method_6046() != class_1310.field_6289;
    }

    private static void exhale(class_638 level, class_1309 living) {
        class_5819 random = level.field_9229;
        // From the mouth (eye line pushed toward the look direction and down), forward with the look,
        // carried along with the breather's own movement.
        class_243 look = class_243.method_1030(living.method_36455(), living.method_5791());
        // Width 0.6 puts the mouth 0.4 ahead along the look, and height 1.8 drops it by 0.144.
        class_243 mouth = living.method_33571()
                .method_1019(look.method_1021(living.method_17681() * 0.5 + 0.1))
                .method_1031(0, -living.method_17682() * 0.08, 0);
        // Adding the per-tick horizontal displacement keeps puffs with a moving breather. The
        // vertical speed gets no such term.
        level.method_8406(Particles.BREATH(), mouth.field_1352, mouth.field_1351, mouth.field_1350,
                look.field_1352 * EXHALE_SPEED + (living.method_23317() - living.field_6014) + (random.method_43058() * 2 - 1) * JITTER,
                look.field_1351 * EXHALE_SPEED + RISE_SPEED,
                look.field_1350 * EXHALE_SPEED + (living.method_23321() - living.field_5969) + (random.method_43058() * 2 - 1) * JITTER);
    }
}
