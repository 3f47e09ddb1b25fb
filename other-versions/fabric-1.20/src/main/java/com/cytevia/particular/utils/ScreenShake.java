/*
 * Turns configured sounds into short camera shakes. onSound records a Shake at the sound's
 * position when its id has parsed settings. tick ages each shake once per game tick and drops
 * expired ones. update sums the oscillation of every live shake for the current camera position
 * and partial tick into clamped yaw and pitch offsets, which yawOffset and pitchOffset read back.
 * The shake list and the two offsets are shared static state, so update must run before the
 * offsets are read in a frame.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.ParticularConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;

public class ScreenShake {
    private static final float DEGREES_PER_INTENSITY = 1.5f;
    private static final float MAX_DEGREES = 4f;
    private static final float ATTACK_TICKS = 2f;
    private static final float YAW_FREQUENCY = 2.8f;
    private static final float PITCH_FREQUENCY = 3.7f;

    /**
     * Copy-on-write, so update iterates a snapshot while onSound may add entries.
     */
    private static final List<Shake> SHAKES = new CopyOnWriteArrayList<>();
    /**
     * The config list parsed last, compared by identity so that settings() re-parses only when a
     * different list object is returned.
     */
    private static List<? extends String> parsedFrom;
    private static Map<class_2960, Settings> settings = Map.of();

    private static float yawOffset;
    private static float pitchOffset;

    public static void onSound(class_1113 sound) {
        if (!ParticularConfig.screenShake() || sound.method_4787()) return;

        Settings match = settings().get(sound.method_4775());
        if (match == null) return;

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Random phases between 0 and 2π keep shakes that start together from oscillating in step.
        SHAKES.add(new Shake(
                new class_243(sound.method_4784(), sound.method_4779(), sound.method_4778()),
                match,
                random.nextFloat() * (float) (Math.PI * 2f),
                random.nextFloat() * (float) (Math.PI * 2f)));
    }

    public static void tick() {
        if (SHAKES.isEmpty() || class_310.method_1551().method_1493()) return;
        // Age is incremented before the check, so a shake with duration 20 is removed on its
        // twentieth tick.
        SHAKES.removeIf(shake -> ++shake.age >= shake.settings.duration);
    }

    public static void clear() {
        SHAKES.clear();
    }

    public static void update(class_243 cameraPos, float partialTick) {
        // Offsets are zeroed first so that a disabled or empty state leaves the camera unshifted.
        yawOffset = 0f;
        pitchOffset = 0f;
        if (SHAKES.isEmpty() || !ParticularConfig.screenShake()) return;

        float yaw = 0f;
        float pitch = 0f;
        for (Shake shake : SHAKES) {
            // Adding partialTick keeps the motion smooth between ticks.
            float time = shake.age + partialTick;
            float strength = shake.strength(cameraPos, time);
            if (strength <= 0f) continue;

            yaw += strength * class_3532.method_15374(time * YAW_FREQUENCY + shake.yawPhase);
            pitch += strength * class_3532.method_15374(time * PITCH_FREQUENCY + shake.pitchPhase);
        }

        float scale = DEGREES_PER_INTENSITY * ParticularConfig.COMMON.screenShakeIntensity.get().floatValue();
        // Example: a summed yaw of 3 with an intensity setting of 1 gives 3 × 1.5 = 4.5, which is
        // clamped to 4 degrees.
        yawOffset = class_3532.method_15363(yaw * scale, -MAX_DEGREES, MAX_DEGREES);
        pitchOffset = class_3532.method_15363(pitch * scale, -MAX_DEGREES, MAX_DEGREES);
    }

    public static float yawOffset() {
        return yawOffset;
    }

    public static float pitchOffset() {
        return pitchOffset;
    }

    // Entries have the form "sound_id|intensity|duration|radius"; re-parsed only when the config list changes.
    private static Map<class_2960, Settings> settings() {
        List<? extends String> entries = ParticularConfig.COMMON.screenShakeSounds.get();
        if (entries == parsedFrom) return settings;

        Map<class_2960, Settings> parsed = new HashMap<>();
        for (String entry : entries) {
            String[] parts = entry.split("\\|");
            // Malformed entries, unparseable ids and bad numbers are skipped. A repeated id keeps
            // its last entry, and duration is raised to at least 1.
            if (parts.length != 4) continue;

            class_2960 id = class_2960.method_12829(parts[0].trim());
            if (id == null) continue;

            try {
                parsed.put(id, new Settings(
                        Float.parseFloat(parts[1].trim()),
                        Math.max(1, Integer.parseInt(parts[2].trim())),
                        Float.parseFloat(parts[3].trim())));
            } catch (NumberFormatException ignored) {
            }
        }
        settings = parsed;
        parsedFrom = entries;
        return settings;
    }

    private record Settings(float intensity, int duration, float radius) {
    }

    private static class Shake {
        final class_243 pos;
        final Settings settings;
        final float yawPhase;
        final float pitchPhase;
        int age;

        Shake(class_243 pos, Settings settings, float yawPhase, float pitchPhase) {
            this.pos = pos;
            this.settings = settings;
            this.yawPhase = yawPhase;
            this.pitchPhase = pitchPhase;
        }

        float strength(class_243 cameraPos, float time) {
            // Example: intensity 2, radius 16, a camera 8 blocks away, duration 20 and time 5 give
            // falloff 0.5, fade 0.75 and attack 1, so the strength is 0.75. At time 1 the attack
            // factor is 0.5.
            float falloff = 1f - (float) pos.method_1022(cameraPos) / settings.radius;
            if (falloff <= 0f) return 0f;

            float fade = Math.max(0f, 1f - time / settings.duration);
            float attack = Math.min(1f, time / ATTACK_TICKS);
            return settings.intensity * falloff * fade * attack;
        }
    }
}
