package com.cytevia.particular.utils;

import com.cytevia.particular.ParticularConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Shakes the camera when configured sounds play nearby.
 *
 * <p>Each configured sound starts a shake that weakens with distance from the camera and fades
 * over its duration. The offset is recomputed every frame.
 */
public class ScreenShake {

    private static final float DEGREES_PER_INTENSITY = 1.5f;
    /** The strongest the offset can ever be, whatever the config multiplies it by. */
    private static final float MAX_DEGREES = 4f;
    /** Ticks over which a shake ramps up, so it does not snap in. */
    private static final float ATTACK_TICKS = 2f;
    /**
     * Radians per tick; the two differ so yaw and pitch do not move in lockstep.
     */
    private static final float YAW_FREQUENCY = 2.8f;
    private static final float PITCH_FREQUENCY = 3.7f;

    /**
     * Copy-on-write, so adds and removeIf during update's loop never throw; each loop sees a
     * snapshot.
     */
    private static final List<Shake> SHAKES = new CopyOnWriteArrayList<>();

    /** The config list the current settings were parsed from, so an edit is picked up at once. */
    private static List<? extends String> parsedFrom;
    private static Map<Identifier, Settings> settings = Map.of();

    private static float yawOffset;
    private static float pitchOffset;

    private record Settings(float intensity, int duration, float radius) {}

    private static class Shake {
        final Vec3 pos;
        final Settings settings;
        final float yawPhase;
        final float pitchPhase;
        int age;

        Shake(Vec3 pos, Settings settings, float yawPhase, float pitchPhase) {
            this.pos = pos;
            this.settings = settings;
            this.yawPhase = yawPhase;
            this.pitchPhase = pitchPhase;
        }

        float strength(Vec3 cameraPos, float time) {
            // Linear in distance, reaching zero at the radius: 8 blocks within a radius of 32
            // gives 0.75.
            float falloff = 1f - (float) pos.distanceTo(cameraPos) / settings.radius;
            if (falloff <= 0f) return 0f;
            float fade = Math.max(0f, 1f - time / settings.duration);
            // Ramps from 0 to 1 over two ticks; time 1 gives 0.5.
            float attack = Math.min(1f, time / ATTACK_TICKS);
            return settings.intensity * falloff * fade * attack;
        }
    }

    public static void onSound(SoundInstance sound) {
        // Relative sounds carry no world position, so they cannot be measured from the camera.
        if (!ParticularConfig.screenShake() || sound.isRelative()) return;
        Settings match = settings().get(sound.getIdentifier());
        if (match == null) return;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Random phases keep shakes started together from swinging in step.
        SHAKES.add(new Shake(new Vec3(sound.getX(), sound.getY(), sound.getZ()), match,
                random.nextFloat() * Mth.TWO_PI, random.nextFloat() * Mth.TWO_PI));
    }

    public static void tick() {
        if (SHAKES.isEmpty()) return;
        if (Minecraft.getInstance().isPaused()) return;
        // Aged in game ticks, and not while the game is paused.
        SHAKES.removeIf(shake -> ++shake.age >= shake.settings.duration);
    }

    public static void clear() {
        SHAKES.clear();
    }

    /**
     * Recomputes the camera's offset for this frame.
     *
     * <p>Each shake swings with its own random phase. The total is clamped so several shakes
     * together cannot whip the camera about.
     *
     * @param delta the partial tick, so a shake moves smoothly between the game's ticks
     */
    public static void update(Vec3 cameraPos, float delta) {
        // Reset first, so an empty list or disabled setting leaves no stale offset.
        yawOffset = 0f;
        pitchOffset = 0f;
        if (SHAKES.isEmpty() || !ParticularConfig.screenShake()) return;

        float yaw = 0f;
        float pitch = 0f;
        for (Shake shake : SHAKES) {
            float time = shake.age + delta;
            float strength = shake.strength(cameraPos, time);
            if (strength <= 0f) continue;
            yaw += strength * Mth.sin(time * YAW_FREQUENCY + shake.yawPhase);
            pitch += strength * Mth.sin(time * PITCH_FREQUENCY + shake.pitchPhase);
        }

        float scale = DEGREES_PER_INTENSITY * ParticularConfig.COMMON.screenShakeIntensity.get().floatValue();
        // Intensity 1 at scale 1: two shakes in phase reach 3°, three would reach 4.5° and are
        // held at 4°.
        yawOffset = Mth.clamp(yaw * scale, -MAX_DEGREES, MAX_DEGREES);
        pitchOffset = Mth.clamp(pitch * scale, -MAX_DEGREES, MAX_DEGREES);
    }

    public static float yawOffset() {
        return yawOffset;
    }

    public static float pitchOffset() {
        return pitchOffset;
    }

    private static Map<Identifier, Settings> settings() {
        List<? extends String> entries = ParticularConfig.COMMON.screenShakeSounds.get();
        // Compared by reference, so the list is parsed again only when the config hands over a new
        // list.
        if (entries == parsedFrom) return settings;
        Map<Identifier, Settings> parsed = new HashMap<>();
        for (String entry : entries) {
            // Entries are "id|intensity|duration|radius". split drops trailing empties, so a blank
            // last field leaves three parts and the line is skipped.
            String[] parts = entry.split("\\|");
            if (parts.length != 4) continue;
            Identifier id = Identifier.tryParse(parts[0].trim());
            if (id == null) continue;
            try {
                // Duration is at least 1, so fade never divides by zero. A repeated id keeps its
                // last line.
                parsed.put(id, new Settings(Float.parseFloat(parts[1].trim()),
                        Math.max(1, Integer.parseInt(parts[2].trim())),
                        Float.parseFloat(parts[3].trim())));
            } catch (NumberFormatException ignored) {
                // A malformed number drops the line rather than guessing a value for it.
            }
        }
        settings = parsed;
        parsedFrom = entries;
        return settings;
    }
}
