/*
 * A small puff particle that starts with the caller's velocity, then grows and fades in straight
 * lines over a randomized lifetime while re-picking its sprite from the shared provider. Its
 * constructor stores the starting size and alpha, and each tick rescales from them by progress,
 * field_3866 divided by field_3847. The Factory gives its one provider to every particle it
 * builds.
 */
package com.cytevia.particular.particles;

import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

public class BreathParticle extends class_4003 {

    /**
     * At progress 1 the size reaches startSize × (1 + 2.5) = 3.5 × startSize.
     */
    private static final float GROWTH = 2.5f;

    protected final class_4002 provider;
    private final float startSize;
    private final float startAlpha;

    protected BreathParticle(class_638 clientWorld, double x, double y, double z,
                             double velX, double velY, double velZ, class_4002 provider) {
        super(clientWorld, x, y, z);
        this.provider = provider;
        // The lifetime is 14 plus method_43048(8). Tick divides by it to get progress, so it must
        // stay above zero.
        this.field_3847 = 14 + this.field_3840.method_43048(8);
        // The starting values are kept so that tick scales from them and does not compound on
        // values it already scaled.
        this.startSize = 0.04f + this.field_3840.method_43057() * 0.02f;
        this.startAlpha = 0.3f + this.field_3840.method_43057() * 0.15f;
        this.field_17867 = startSize;
        this.field_3841 = startAlpha;
        this.field_3844 = 0.0f;
        this.field_28786 = 0.9f;
        this.field_3862 = false;
        this.method_34753(velX, velY, velZ);
        this.method_18142(provider);
    }

    @Override
    public void method_3070() {
        super.method_3070();
        // Example: field_3866 7 of field_3847 14 gives progress 0.5. That makes size 2.25 ×
        // startSize and alpha half of startAlpha, and at progress 1 alpha reaches 0.
        float progress = (float) this.field_3866 / this.field_3847;
        this.field_17867 = startSize * (1.0f + progress * GROWTH);
        this.field_3841 = startAlpha * (1.0f - progress);
        // The sprite is re-picked after super.method_3070 so that it follows the tick count just
        // updated.
        this.method_18142(provider);
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    public static class Factory implements class_707<class_2400> {
        private final class_4002 provider;

        public Factory(class_4002 provider) {
            this.provider = provider;
        }

        @Override
        public class_703 method_3090(class_2400 parameters, class_638 world, double x, double y, double z, double velX, double velY, double velZ) {
            return new BreathParticle(world, x, y, z, velX, velY, velZ, provider);
        }
    }
}
