/*
 * Slowly drifting translucent mote that sways on smooth sine curves in all three axes, eases its
 * vertical speed back toward the speed it spawned with, and twinkles. Each frame its alpha is
 * rebuilt from a fade-in over the first 20 ticks, a fade-out over the last 30 and a twinkle
 * factor, all scaled by a random maximum. While it rests on the ground it ages five times as fast.
 */
package com.cytevia.particular.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class MoteParticle extends SingleQuadParticle {
    private static final int FADE_IN_TICKS = 20;
    private static final int FADE_OUT_TICKS = 30;
    private static final float SWAY_SPEED = 0.06f;
    private static final double SWAY_STRENGTH = 0.0009;
    private static final float TWINKLE_SPEED = 0.25f;
    private static final float TWINKLE_DEPTH = 0.25f;
    private static final int GROUNDED_AGING = 4;

    private final float phase;
    private final float maxAlpha;
    /**
     * Vertical spawn speed; each tick pulls yd 5 percent of the way back toward it, so friction
     * does not wear the rise away.
     */
    private final double lift;

    protected MoteParticle(ClientLevel clientWorld, double x, double y, double z, double velX, double velY, double velZ, TextureAtlasSprite sprite) {
        super(clientWorld, x, y, z, sprite);
        // Lifetime 100 to 159 ticks; alpha starts at 0, and extract sets the real value every
        // frame.
        this.lifetime = 100 + this.random.nextInt(60);
        this.quadSize = 0.03f + this.random.nextFloat() * 0.025f;
        this.maxAlpha = 0.5f + this.random.nextFloat() * 0.3f;
        this.phase = this.random.nextFloat() * Mth.TWO_PI;
        this.alpha = 0.0f;
        this.gravity = 0.0f;
        this.friction = 0.98f;
        this.lift = velY;
        this.setParticleSpeed(velX, velY, velZ);
    }

    @Override
    public void tick() {
        // The axes use different multiples of t (1, 0.8 and 1.3), so the sway follows no single
        // repeating line.
        float t = this.age * SWAY_SPEED + this.phase;
        this.xd += Mth.sin(t) * SWAY_STRENGTH;
        this.zd += Mth.cos(t * 0.8f) * SWAY_STRENGTH;
        this.yd += (this.lift - this.yd) * 0.05 + Mth.sin(t * 1.3f) * SWAY_STRENGTH * 0.5;
        super.tick();
        if (this.onGround) {
            // Added after super.tick, which already counted one tick, so a grounded mote ages 5
            // per tick and reaches its fade-out sooner.
            this.age += GROUNDED_AGING;
        }
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float partialTicks) {
        float t = this.age + partialTicks;
        // Example: lifetime 120 and t 10 give fade 0.5 from the fade-in; t 105 gives (120 - 105) /
        // 30 = 0.5 from the fade-out; in between min caps fade at 1.
        float fade = Math.min(1.0f, Math.min(t / FADE_IN_TICKS, (this.lifetime - t) / FADE_OUT_TICKS));
        // Twinkle ranges from 0.5 to 1.0.
        float twinkle = 0.75f + TWINKLE_DEPTH * Mth.sin(t * TWINKLE_SPEED + this.phase);
        // max(0) stops a negative fade once t passes lifetime, as can happen with grounded aging.
        this.alpha = Math.max(0.0f, fade) * twinkle * this.maxAlpha;
        super.extract(state, camera, partialTicks);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType parameters, ClientLevel world, double x, double y, double z, double velX, double velY, double velZ, RandomSource random) {
            return new MoteParticle(world, x, y, z, velX, velY, velZ, this.sprites.get(random));
        }
    }
}
