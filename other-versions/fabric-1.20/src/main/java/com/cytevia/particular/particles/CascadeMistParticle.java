/*
 * A larger mist particle that keeps the caller's velocity, with field_28786 at 0.96. Over 30 plus
 * method_43048(20) ticks it grows linearly to 2.5 times its starting size and fades to zero alpha.
 * Its sprite is chosen once, when it is built. The Factory passes its provider through to each
 * particle.
 */
package com.cytevia.particular.particles;

import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

public class CascadeMistParticle extends class_4003 {

    protected final class_4002 provider;
    private final float startSize;
    private final float startAlpha;

    protected CascadeMistParticle(class_638 clientWorld, double x, double y, double z,
                                  double velX, double velY, double velZ, class_4002 provider) {
        super(clientWorld, x, y, z);
        this.provider = provider;
        this.field_3847 = 30 + this.field_3840.method_43048(20);
        // Size and alpha are stored at spawn so that each tick rescales from these fixed values.
        this.startSize = 0.3f + this.field_3840.method_43057() * 0.15f;
        this.startAlpha = 0.25f + this.field_3840.method_43057() * 0.15f;
        this.field_17867 = startSize;
        this.field_3841 = startAlpha;
        this.field_3844 = 0.0f;
        this.field_28786 = 0.96f;
        this.method_34753(velX, velY, velZ);
        // The sprite is picked once here with method_18140. Tick never replaces it, so this frame
        // stays for the particle's whole life.
        this.method_18140(provider);
    }

    @Override
    public void method_3070() {
        super.method_3070();
        // Example: field_3866 20 of field_3847 40 gives progress 0.5. That makes size 1.75 ×
        // startSize and alpha half of startAlpha.
        float progress = (float) this.field_3866 / this.field_3847;
        this.field_17867 = startSize * (1.0f + progress * 1.5f);
        this.field_3841 = startAlpha * (1.0f - progress);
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
            return new CascadeMistParticle(world, x, y, z, velX, velY, velZ, provider);
        }
    }
}
