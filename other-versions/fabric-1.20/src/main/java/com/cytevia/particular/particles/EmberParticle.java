/*
 * A tiny glowing particle. It can wait out a start delay, then drifts with small random horizontal
 * nudges and picks its sprite frame by age from one half of the sprite set. It flickers in color
 * and reports a fixed light value. Callers that want soul coloring, a delay, gravity or a set
 * lifetime call configure after construction. That overrides the constructor's random defaults and
 * recomputes the frame. While delay is positive, tick and method_3074 both return early, so
 * nothing moves, animates or draws. Once field_3845 is set after an inherited tick, the particle
 * removes itself.
 */
package com.cytevia.particular.particles;

import net.minecraft.class_2400;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

public class EmberParticle extends class_4003 {

    /**
     * method_3068 returns this constant for every partialTicks, without looking at the particle's
     * position.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int FRAMES = 6;
    private static final int SPRITES = 12;
    /**
     * Each tick adds (method_43058 − 0.5) × WANDER to field_3852 and field_3850. For method_43058
     * in [0, 1), that is a nudge within ±0.002.
     */
    private static final double WANDER = 0.004;
    private static final float FLICKER_SPEED = 0.9f;
    private static final float FLICKER_DEPTH = 0.15f;
    /**
     * From 70 percent of life, method_18132 shrinks the size quadratically, reaching zero at the
     * end.
     */
    private static final float SHRINK_START = 0.7f;

    protected final class_4002 provider;
    /**
     * A random offset to the flicker angle, so that embers spawned together don't pulse in step.
     */
    private final float phase;
    private boolean soul;
    private int delay;

    protected EmberParticle(class_638 clientWorld, double x, double y, double z,
                            double velX, double velY, double velZ, class_4002 provider) {
        super(clientWorld, x, y, z);
        this.provider = provider;
        this.field_3847 = 30 + this.field_3840.method_43048(30);
        this.field_17867 = 0.008f + this.field_3840.method_43057() * 0.004f;
        this.phase = this.field_3840.method_43057() * (float) (Math.PI * 2);
        this.field_3844 = 0.0f;
        this.field_28786 = 0.96f;
        this.method_34753(velX, velY, velZ);
        this.setFrame();
    }

    /**
     * lifetime replaces field_3847 and must be above zero, because setFrame and method_18132
     * divide by it. setFrame runs again because soul and lifetime both change which frame is
     * chosen.
     */
    public void configure(boolean soul, int delay, float gravity, int lifetime) {
        this.soul = soul;
        this.delay = delay;
        this.field_3844 = gravity;
        this.field_3847 = lifetime;
        this.setFrame();
    }

    private void setFrame() {
        // Soul embers use the second half of the sprite sheet
        int frame = Math.min(FRAMES - 1, this.field_3866 * FRAMES / this.field_3847);
        this.method_18141(provider.method_18138(frame + (soul ? FRAMES : 0), SPRITES - 1));
    }

    @Override
    public void method_3070() {
        if (delay > 0) {
            // Hold still until the delay runs out
            delay--;
            // Setting field_3858, field_3838 and field_3856 to the current coordinates leaves no
            // difference between the two sets while the particle is held.
            this.field_3858 = this.field_3874;
            this.field_3838 = this.field_3854;
            this.field_3856 = this.field_3871;
            // Returning here skips the whole inherited tick, along with the nudges and frame
            // update, for as long as the delay lasts.
            return;
        }
        // The nudges are added before super.method_3070 so that the inherited tick sees the
        // changed values.
        this.field_3852 += (this.field_3840.method_43058() - 0.5) * WANDER;
        this.field_3850 += (this.field_3840.method_43058() - 0.5) * WANDER;
        super.method_3070();
        this.setFrame();
        if (this.field_3845) this.method_3085();
    }

    @Override
    public void method_3074(class_4588 vertexConsumer, class_4184 camera, float partialTicks) {
        // Nothing is drawn while delayed, which matches the frozen tick.
        if (delay > 0) return;
        // The multiplier is 0.85 plus 0.15 times the result of method_15374. For a result between
        // −1 and 1, that is 0.7 to 1.0, applied equally to all three channels before super draws.
        float flicker = (1.0f - FLICKER_DEPTH) + FLICKER_DEPTH * class_3532.method_15374((this.field_3866 + partialTicks) * FLICKER_SPEED + phase);
        this.method_3084(flicker, flicker, flicker);
        super.method_3074(vertexConsumer, camera, partialTicks);
    }

    @Override
    public float method_18132(float partialTicks) {
        // Clamped to 1 because adding partialTicks can push the sum past field_3847. For example,
        // progress 0.85 gives shrink 0.5 and 0.75 × field_17867.
        float progress = Math.min(1.0f, (this.field_3866 + partialTicks) / this.field_3847);
        if (progress < SHRINK_START) return this.field_17867;
        float shrink = (progress - SHRINK_START) / (1.0f - SHRINK_START);
        return this.field_17867 * (1.0f - shrink * shrink);
    }

    @Override
    protected int method_3068(float partialTicks) {
        return FULL_BRIGHT;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17828;
    }

    public static class Factory implements class_707<class_2400> {
        private final class_4002 provider;

        public Factory(class_4002 provider) {
            this.provider = provider;
        }

        @Override
        public class_703 method_3090(class_2400 parameters, class_638 world, double x, double y, double z, double velX, double velY, double velZ) {
            return new EmberParticle(world, x, y, z, velX, velY, velZ, provider);
        }
    }
}
