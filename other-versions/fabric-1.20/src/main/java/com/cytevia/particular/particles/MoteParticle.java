/*
 * Builds a particle that drifts on a slow sine/cosine sway, eases field_3869 back toward the
 * vertical speed it was spawned with, and recomputes field_3841 every frame. That value is the
 * product of three factors: a rise over the first 20 ticks, a fall over the 30 ticks before
 * field_3847, and a sinusoidal flicker. The sway runs before super.method_3070 each tick. While
 * field_3845 is set, field_3866 gains an extra 4 per tick, so the fall is reached sooner. The
 * Factory creates one instance per call and gives it the sprite provider through method_18140.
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

public class MoteParticle extends class_4003
{
    private static final int FADE_IN_TICKS = 20;
    private static final int FADE_OUT_TICKS = 30;
    private static final float SWAY_SPEED = 0.06F;
    private static final double SWAY_STRENGTH = 0.0009;
    private static final float TWINKLE_SPEED = 0.25F;
    private static final float TWINKLE_DEPTH = 0.25F;
    private static final int GROUNDED_AGING = 4;

    /**
     * A random angle fixed at construction that offsets both the sway in method_3070 and the
     * flicker in method_3074, so neighbouring instances move out of step.
     */
    private final float phase;
    private final float maxAlpha;
    /**
     * The spawn velY, kept so each tick can pull field_3869 back toward it after the sway has
     * changed it.
     */
    private final double lift;

    protected MoteParticle(class_638 clientWorld, double x, double y, double z, double velX, double velY, double velZ)
    {
        super(clientWorld, x, y, z);
        this.field_3847 = 100 + this.field_3840.method_43048(60);
        this.field_17867 = 0.03F + this.field_3840.method_43057() * 0.025F;
        this.maxAlpha = 0.5F + this.field_3840.method_43057() * 0.3F;
        this.phase = this.field_3840.method_43057() * (float) Math.PI * 2.0F;
        this.field_3841 = 0.0F;
        this.field_3844 = 0.0F;
        this.field_28786 = 0.98F;
        this.lift = velY;
        this.method_34753(velX, velY, velZ);
    }

    @Override
    public void method_3070()
    {
        float time = this.field_3866 * SWAY_SPEED + this.phase;
        this.field_3852 += class_3532.method_15374(time) * SWAY_STRENGTH;
        this.field_3850 += class_3532.method_15362(time * 0.8F) * SWAY_STRENGTH;
        // Each tick closes 5% of the gap to lift, plus a half-strength wobble. With lift 0.02 and
        // field_3869 at 0, it adds 0.001 before the wobble.
        this.field_3869 += (this.lift - this.field_3869) * 0.05 + class_3532.method_15374(time * 1.3F) * SWAY_STRENGTH * 0.5;
        super.method_3070();
        if (this.field_3845)
        {
            // Adds 4 to field_3866 on top of any other change, shortening the ticks left before
            // the fade-out reaches field_3847.
            this.field_3866 += GROUNDED_AGING;
        }
    }

    @Override
    public void method_3074(class_4588 buffer, class_4184 renderInfo, float partialTicks)
    {
        float life = this.field_3866 + partialTicks;
        // The smallest of 1, the rise and the fall wins. With field_3847 at 120 and life at 100,
        // the rise is 5 and the fall is 20/30 ≈ 0.67, so fade is 0.67. Past field_3847 it turns
        // negative, and the clamp below zeroes it.
        float fade = Math.min(1.0F, Math.min(life / FADE_IN_TICKS, (this.field_3847 - life) / FADE_OUT_TICKS));
        // Swings between 0.5 and 1.0 around 0.75.
        float twinkle = 0.75F + TWINKLE_DEPTH * class_3532.method_15374(life * TWINKLE_SPEED + this.phase);
        this.field_3841 = Math.max(0.0F, fade) * twinkle * this.maxAlpha;
        super.method_3074(buffer, renderInfo, partialTicks);
    }

    @Override
    public class_3999 method_18122()
    {
        return class_3999.field_17829;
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
            MoteParticle mote = new MoteParticle(world, x, y, z, velX, velY, velZ);
            mote.method_18140(this.provider);
            return mote;
        }
    }
}
