/*
 * Spawns tumbleweed particles around the client player, with one attempt per tick call. Each
 * attempt first passes a chain of checks: config, player present, a client option, the storm rule,
 * a random chance, the live cap and a resolvable ground tag. It then picks a column and requires
 * the ground, biome and temperature to fit and a suitable plant to stand there. That plant's tint
 * and sprite colour the particle.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.ParticularConfig;
import com.cytevia.particular.particles.TumbleweedParticle;

import net.minecraft.class_1058;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4066;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public class Tumbleweeds {
    private static final int MAX_ALIVE = 12;
    private static final int MAX_HEIGHT_DIFFERENCE = 16;
    private static final double MIN_DISTANCE = 8;
    private static final float MIN_TEMPERATURE = 0.25f;
    private static final float BARE_GROUND_CHANCE = 0.1f;

    /**
     * The config string resolved last into groundTag, compared by equality so the tag is rebuilt
     * only when the setting changes.
     */
    private static String parsedTag;
    private static class_6862<class_2248> groundTag;

    public static void tick(class_638 level) {
        if (!ParticularConfig.tumbleweeds()) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1493()) return;

        if (mc.field_1690.method_42475().method_41753() == class_4066.field_18199) return;

        boolean storm = level.method_8419();
        if (!storm && ParticularConfig.COMMON.tumbleweedStormsOnly.get()) return;

        class_5819 random = level.field_9229;
        // Example: frequency 0.01 with a storm boost of 3 gives a 0.03 chance per tick during a
        // storm.
        double chance = ParticularConfig.COMMON.tumbleweedFrequency.get()
                * (storm ? ParticularConfig.COMMON.tumbleweedStormBoost.get() : 1);
        if (random.method_43058() >= chance) return;
        if (TumbleweedParticle.alive() >= MAX_ALIVE) return;

        class_6862<class_2248> ground = groundTag();
        if (ground == null) return;

        // Only spawn on the side of the player where cos + sin is not positive
        double angle = random.method_43058() * (Math.PI * 2);
        // Adding π negates both cosine and sine, so for example angle 0 becomes π and points
        // toward -x.
        if (Math.cos(angle) + Math.sin(angle) > 0) angle += Math.PI;

        // The distance ranges from 8 up to 24 blocks from the player.
        double distance = MIN_DISTANCE + random.method_43058() * MAX_HEIGHT_DIFFERENCE;
        int x = class_3532.method_15357(mc.field_1724.method_23317() + Math.cos(angle) * distance);
        int z = class_3532.method_15357(mc.field_1724.method_23321() + Math.sin(angle) * distance);

        int top = level.method_8624(class_2902.class_2903.field_13197, x, z);
        // Columns whose top is more than 16 blocks above or below the player are rejected.
        if (Math.abs(top - mc.field_1724.method_23318()) > MAX_HEIGHT_DIFFERENCE) return;

        class_2338 pos = new class_2338(x, top, z);
        if (!level.method_8320(pos.method_10074()).method_26164(ground)) return;

        class_1959 biome = level.method_23753(pos).comp_349();

        if (biome.method_48162(pos) != class_1959.class_1963.field_9384) return;
        if (biome.method_8712() <= MIN_TEMPERATURE) return;

        class_2680 plant = level.method_8320(pos);
        float red = 1, green = 1, blue = 1;

        // The tint is unpacked from 0xRRGGBB into floats from 0 to 1, so 0x80FF00 gives red about
        // 0.5, green 1 and blue 0. A tint of -1 leaves the colour white.
        if (plant.method_26164(class_3481.field_44469) && !plant.method_26164(class_3481.field_20341)) {
            int tint = mc.method_1505().method_1697(plant, level, pos, 0);
            if (tint != -1) {
                red = ((tint >> 16) & 0xFF) / 255.0f;
                green = ((tint >> 8) & 0xFF) / 255.0f;
                blue = (tint & 0xFF) / 255.0f;
            }
        } else if (random.method_43057() < BARE_GROUND_CHANCE) {
            plant = class_2246.field_10428.method_9564();
        } else {
            return;
        }

        class_1058 sprite = mc.method_1541().method_3351().method_3339(plant);
        mc.field_1713.method_3058(new TumbleweedParticle(
                level,
                x + random.method_43058(),
                top,
                z + random.method_43058(),
                sprite, red, green, blue));
    }

    private static class_6862<class_2248> groundTag() {
        String configured = ParticularConfig.COMMON.tumbleweedGroundTag.get();
        if (!configured.equals(parsedTag)) {
            // A leading '#' is stripped. An id that fails to parse stores null, which makes tick
            // return early.
            class_2960 id = class_2960.method_12829(configured.startsWith("#") ? configured.substring(1) : configured);
            groundTag = id == null ? null : class_6862.method_40092(class_7924.field_41254, id);
            parsedTag = configured;
        }
        return groundTag;
    }
}
