/*
 * Checks screen shake by calling the two mixin handlers directly: play feeds a sound to
 * InjectSoundEngine's shakeOnSound, then align runs InjectCamera's applyScreenShake for one frame
 * and reports the turn it set, or null. Tests rewrite ParticularConfig between steps, and setUp
 * restores a single valid entry.
 */
package com.cytevia.particular.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytevia.particular.ParticularConfig;
import com.cytevia.particular.TestGame;

import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sounds go through InjectSoundEngine and the camera through InjectCamera, as the woven game calls them. */
class ScreenShakeTest {
    /**
     * Matches the id of the entry setUp configures.
     */
    private static final Identifier BOOM = Identifier.fromNamespaceAndPath("test", "boom");

    private final InjectSoundEngine soundEngine = new InjectSoundEngine();
    private Camera camera;

    /** The camera the handler is woven into; setRotation records the turn it is given. */
    private static class Camera extends InjectCamera {
        /**
         * Yaw and pitch from the last setRotation, or null when the handler made no turn.
         */
        float[] turned;

        @Override
        protected void setRotation(float yaw, float pitch) {
            turned = new float[]{yaw, pitch};
        }
    }

    @BeforeEach
    void setUp() {
        TestGame.desert();
        ParticularConfig.COMMON.screenShakeSounds.set(List.of("test:boom|1.0|10|32"));
        camera = new Camera();
        // Puts the camera at the origin at height 65, four blocks from where play places every
        // sound.
        TestGame.shadow(camera, InjectCamera.class, "position", new Vec3(0.0, 65.0, 0.0));
    }

    private void play(Identifier sound, boolean relative) {
        // The sound sits at (4, 65, 0); the callback is named play and cannot be cancelled.
        TestGame.call(soundEngine, "shakeOnSound", new SimpleSoundInstance(sound, 4.0, 65.0, 0.0, relative),
                new CallbackInfoReturnable<>("play", false));
    }

    private float[] align(float partialTick) {
        camera.turned = null;
        TestGame.call(camera, "applyScreenShake", partialTick, new CallbackInfo("alignWithEntity", false));
        return camera.turned;
    }

    @Test
    void configuredSoundTurnsTheCameraUntilItsDurationRunsOut() {
        play(BOOM, false);
        assertNotNull(align(1.0F));
        // Nine ticks in, the shake from an entry lasting 10 ticks still turns the camera; the
        // tenth tick ends it.
        TestGame.ticks(9);
        assertNotNull(align(0.5F));
        TestGame.ticks(1);
        assertNull(align(0.5F));
    }

    @Test
    void unknownRelativeMalformedOrSwitchedOffSoundsDoNotShake() {
        play(Identifier.fromNamespaceAndPath("test", "whisper"), false);
        play(BOOM, true);
        assertNull(align(1.0F));

        // Three fields, a non-numeric second field and an id with a space: no entry is usable, so
        // the sound has none.
        ParticularConfig.COMMON.screenShakeSounds.set(List.of("test:boom|1.0|10", "test:boom|loud|10|32", "bad id|1|10|32"));
        play(BOOM, false);
        assertNull(align(1.0F));

        ParticularConfig.COMMON.screenShakeSounds.set(List.of("test:boom|1.0|10|32"));
        ParticularConfig.COMMON.screenShake.set(false);
        play(BOOM, false);
        assertNull(align(1.0F));
    }

    @Test
    void turnIsClampedToFourDegrees() {
        // A second field of 100, so the clamp is what bounds the turn.
        ParticularConfig.COMMON.screenShakeSounds.set(List.of("test:boom|100|40|32"));
        play(BOOM, false);
        float strongest = 0.0F;
        // Eleven partial ticks from 0.5 to 3.0 without ticking; align must return a turn at each,
        // or the inner loop throws.
        for (float partialTick = 0.5F; partialTick <= 3.0F; partialTick += 0.25F) {
            float[] turn = align(partialTick);
            for (float degrees : turn) {
                assertTrue(Math.abs(degrees) <= 4.0F);
                strongest = Math.max(strongest, Math.abs(degrees));
            }
        }
        // Exact equality: some sample reaches the bound itself, so the turn is clamped rather than
        // scaled below it.
        assertEquals(4.0F, strongest);
    }
}
