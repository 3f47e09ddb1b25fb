/*
 * Builds a small particle that gets a sine/cosine nudge to field_3852 and field_3850 each tick. It
 * is removed through method_3085 as soon as field_3845 is set or the fluid state at its block
 * position is non-empty. Its size stays at field_17867 for the first three quarters of the span up
 * to field_3847, then shrinks quadratically to zero. The Factory creates one instance per call and
 * gives it the sprite provider through method_18140.
 */
package com.cytevia.particular.particles;

import net.minecraft.class_2338;
import net.minecraft.class_2400;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

public class SnowFleckParticle extends class_4003
{
    private static final float SHRINK_START = 0.75F;
    private static final float SWAY_SPEED = 0.3F;
    private static final double SWAY_STRENGTH = 0.0025;

    /**
     * A random angle fixed at construction, so each instance sways differently.
     */
    private final float swayPhase;

    protected SnowFleckParticle(class_638 clientWorld, double x, double y, double z, double velX, double velY, double velZ)
    {
        super(clientWorld, x, y, z);
        this.field_3847 = 30 + this.field_3840.method_43048(25);
        this.field_17867 = 0.05F + this.field_3840.method_43057() * 0.04F;
        this.field_3844 = 0.25F;
        this.field_28786 = 0.94F;
        this.swayPhase = this.field_3840.method_43057() * (float) Math.PI * 2.0F;
        this.method_34753(velX, velY, velZ);
    }

    @Override
    public void method_3070()
    {
        // Sine on one axis and cosine on the other share the same argument, so the nudge added
        // each tick always has length 0.0025 and rotates with field_3866.
        this.field_3852 += class_3532.method_15374(this.field_3866 * SWAY_SPEED + this.swayPhase) * SWAY_STRENGTH;
        this.field_3850 += class_3532.method_15362(this.field_3866 * SWAY_SPEED + this.swayPhase) * SWAY_STRENGTH;
        super.method_3070();
        // Melt on landing or when inside a fluid
        if (this.field_3845 || !this.field_3851.method_8316(class_2338.method_49637(this.field_3874, this.field_3854, this.field_3871)).method_15769())
        {
            // The check runs after super.method_3070, so it sees the values that call leaves for
            // this tick.
            this.method_3085();
        }
    }

    @Override
    public float method_18132(float partialTicks)
    {
        // Clamped to 1, so the size reaches 0 at field_3847 and never goes negative after it.
        float progress = Math.min(1.0F, (this.field_3866 + partialTicks) / this.field_3847);
        if (progress < SHRINK_START)
        {
            return this.field_17867;
        }
        // Maps the last quarter of the span onto 0..1, and size falls as 1 − shrink². Progress
        // 0.875 gives shrink 0.5 and a size of 0.75 × field_17867; progress 1 gives 0.
        float shrink = (progress - SHRINK_START) / (1.0F - SHRINK_START);
        return this.field_17867 * (1.0F - shrink * shrink);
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
            SnowFleckParticle fleck = new SnowFleckParticle(world, x, y, z, velX, velY, velZ);
            fleck.method_18140(this.provider);
            return fleck;
        }
    }
}
