/*
 * Builds a short-lived particle that keeps its sprite provider so it can pick its sprite again
 * through method_18142 after every super.method_3070, instead of fixing one at spawn. The
 * constructor randomizes field_3847 and field_17867, sets field_3844 and field_28786, and applies
 * the spawn velocity. The Factory only passes its provider through.
 */
package com.cytevia.particular.particles;

import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

public class SnowPuffParticle extends class_4003
{
    /**
     * Kept for the whole lifetime, because method_3070 calls method_18142 with it on every tick.
     */
    protected final class_4002 provider;

    protected SnowPuffParticle(class_638 clientWorld, double x, double y, double z, double velX, double velY, double velZ, class_4002 provider)
    {
        super(clientWorld, x, y, z);
        this.provider = provider;
        this.field_3847 = 22 + this.field_3840.method_43048(10);
        // A random draw r gives 0.22 × (0.8 + 0.5r); r = 0.5 gives 0.22 × 1.05 = 0.231.
        this.field_17867 = 0.22F * (0.8F + this.field_3840.method_43057() * 0.5F);
        this.field_3844 = 0.4F;
        this.field_28786 = 0.9F;
        this.method_34753(velX, velY, velZ);
        // Picks a sprite at once, so one is set before the first tick.
        this.method_18142(provider);
    }

    @Override
    public void method_3070()
    {
        super.method_3070();
        // Advance the sprite with the particle's age
        this.method_18142(this.provider);
    }

    @Override
    public class_3999 method_18122()
    {
        return class_3999.field_17828;
    }

    public static class Factory implements class_707<class_2400>
    {
        private final class_4002 provider;

        public Factory(class_4002 provider)
        {
            this.provider = provider;
        }

        @Override
        public class_703 method_3090(class_2400 parameters, class_638 world, double x, double y, double z, double velX, double velY, double velZ)
        {
            return new SnowPuffParticle(world, x, y, z, velX, velY, velZ, this.provider);
        }
    }
}
