/*
 * A dust cloud particle that takes the caller's velocity, with a light field_3844 of 0.03, and
 * re-picks its sprite from the provider each tick. field_17867 stays fixed after spawn, so all
 * change in size comes from method_18132. Size grows linearly with progress by up to 80 percent,
 * and past 70 percent of life a quadratic falloff pulls it to zero.
 */
package com.cytevia.particular.particles;

import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

public class DustPuffParticle extends class_4003 {

    /**
     * Growth applies across the whole life. At progress 1 the size before shrinking would be 1.8 ×
     * field_17867.
     */
    private static final float GROWTH = 0.8f;
    private static final float SHRINK_START = 0.7f;

    protected final class_4002 provider;

    protected DustPuffParticle(class_638 clientWorld, double x, double y, double z,
                               double velX, double velY, double velZ, class_4002 provider) {
        super(clientWorld, x, y, z);
        this.provider = provider;
        // The lifetime is 16 plus method_43048(10). method_18132 divides by it, so it must be
        // nonzero.
        this.field_3847 = 16 + this.field_3840.method_43048(10);
        this.field_17867 = 0.10f + this.field_3840.method_43057() * 0.06f;
        this.field_3844 = 0.03f;
        this.field_28786 = 0.88f;
        this.method_34753(velX, velY, velZ);
        this.method_18142(provider);
    }

    @Override
    public void method_3070() {
        super.method_3070();
        // The sprite is re-picked after super.method_3070 so that it matches the updated tick
        // count.
        this.method_18142(provider);
    }

    @Override
    public float method_18132(float partialTicks) {
        // Example: progress 0.85 gives a grown size of 1.68 × field_17867. shrink is then 0.5, so
        // the result is 1.26 × field_17867, and progress 1 returns 0.
        float progress = Math.min(1.0f, (this.field_3866 + partialTicks) / this.field_3847);
        float size = this.field_17867 * (1.0f + progress * GROWTH);
        if (progress < SHRINK_START) return size;
        float shrink = (progress - SHRINK_START) / (1.0f - SHRINK_START);
        return size * (1.0f - shrink * shrink);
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
            // The parameters argument is unused, and every particle shares this factory's
            // provider.
            return new DustPuffParticle(world, x, y, z, velX, velY, velZ, provider);
        }
    }
}
