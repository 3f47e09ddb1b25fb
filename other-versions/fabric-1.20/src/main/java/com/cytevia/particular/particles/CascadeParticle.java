/*
 * A spray particle that ignores the spawn velocity and gives itself a small random horizontal
 * drift, a grey brightness and field_3844 0.12. It checks whether its floored position sits in a
 * block whose state reports method_26212. It runs this check at construction and after every
 * inherited tick, and removes itself if so. Otherwise its sprite is advanced by age. The drawn
 * size holds steady for the first 65% of life, then falls quadratically to zero.
 */
package com.cytevia.particular.particles;

import net.minecraft.class_2338;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

public class CascadeParticle extends class_4003 {

    /**
     * These two constants scale the sprite request. The ratio of its arguments, field_3866 × 7
     * over field_3847 × 11, reaches only 7/11 when field_3866 equals field_3847.
     */
    private static final int LAST_GROWING_FRAME = 7;
    private static final int LAST_FRAME = 11;
    private static final float SHRINK_START = 0.65f;

    protected final class_4002 provider;

    protected CascadeParticle(class_638 clientWorld, double x, double y, double z,
                              class_4002 provider) {
        super(clientWorld, x, y, z);
        this.provider = provider;
        this.field_3847 = 14 + this.field_3840.method_43048(9);
        // The same brightness value goes to all three color channels, so the tint is always a
        // grey.
        this.field_17867 = 0.3f * (0.6f + this.field_3840.method_43057() * 0.8f);
        float brightness = 0.85f + this.field_3840.method_43057() * 0.15f;
        this.method_3084(brightness, brightness, brightness);
        this.field_3844 = 0.12f;
        this.field_28786 = 0.92f;
        // X and z velocity are each method_43058 × 0.1 − 0.05, and vertical velocity starts at
        // zero. The velocity given to the Factory is never used.
        this.method_34753(
                this.field_3840.method_43058() * 0.10000000149011612 - 0.05000000074505806,
                0.0,
                this.field_3840.method_43058() * 0.10000000149011612 - 0.05000000074505806
        );
        this.setGrowingSprite();
        // The check runs at spawn so that a particle created inside a solid block is removed
        // before its first tick.
        this.removeIfInsideSolidBlock();
    }

    @Override
    public void method_3070() {
        super.method_3070();
        // The check runs after super.method_3070 so that it tests the position just reached.
        this.removeIfInsideSolidBlock();
        this.setGrowingSprite();
    }

    @Override
    public float method_18132(float partialTicks) {
        // Clamped to 1 because adding partialTicks can push the sum past field_3847. Example:
        // progress 0.825 gives shrink 0.5 and a size of 0.75 × field_17867, and progress 1 gives
        // 0.
        float progress = Math.min(1.0f, (this.field_3866 + partialTicks) / this.field_3847);
        if (progress < SHRINK_START) return this.field_17867;
        float shrink = (progress - SHRINK_START) / (1.0f - SHRINK_START);
        return this.field_17867 * (1.0f - shrink * shrink);
    }

    private void setGrowingSprite() {
        this.method_18141(provider.method_18138(this.field_3866 * LAST_GROWING_FRAME, this.field_3847 * LAST_FRAME));
    }

    private void removeIfInsideSolidBlock() {
        // The coordinates are floored to a block position before the block state is looked up.
        class_2338 pos = class_2338.method_49638(new class_243(this.field_3874, this.field_3854, this.field_3871));
        if (this.field_3851.method_8320(pos).method_26212(this.field_3851, pos)) {
            this.field_3841 = 0.0f;
            this.method_3085();
        }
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
            return new CascadeParticle(world, x, y, z, provider);
        }
    }
}
