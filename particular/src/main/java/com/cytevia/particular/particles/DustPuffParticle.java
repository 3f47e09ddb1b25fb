/*
 * Opaque dust puff that sinks slightly under light gravity while friction slows its spawn speed,
 * and it animates through its sprite set by age. The size drawn is worked out per frame from a
 * fixed base: it grows up to 80 percent larger, then shrinks quadratically to zero over the last
 * 30 percent of life.
 */
package com.cytevia.particular.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class DustPuffParticle extends SingleQuadParticle {
    private static final float GROWTH = 0.8f;
    /**
     * Fraction of life after which the drawn size starts shrinking toward zero.
     */
    private static final float SHRINK_START = 0.7f;

    protected final SpriteSet sprites;

    protected DustPuffParticle(ClientLevel clientWorld, double x, double y, double z, double velX, double velY, double velZ, SpriteSet sprites) {
        super(clientWorld, x, y, z, sprites.first());
        this.sprites = sprites;
        // Lifetime 16 to 25 ticks; base size 0.1 to under 0.16, never changed afterwards.
        this.lifetime = 16 + this.random.nextInt(10);
        this.quadSize = 0.1f + this.random.nextFloat() * 0.06f;
        // Light gravity pulls the puff down while friction 0.88 quickly bleeds off its spawn
        // speed.
        this.gravity = 0.03f;
        this.friction = 0.88f;
        this.setParticleSpeed(velX, velY, velZ);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public float getQuadSize(float partialTicks) {
        // partialTicks makes the size change smoothly between ticks; min clamps progress at 1 once
        // age reaches lifetime.
        float progress = Math.min(1.0F, (this.age + partialTicks) / this.lifetime);
        float size = this.quadSize * (1.0f + progress * GROWTH);
        // Before 70 percent of life only the growth applies.
        if (progress < SHRINK_START) {
            return size;
        }

        // Example: progress 0.85 gives shrink 0.5, so the size is quadSize * 1.68 * 0.75 = 1.26 *
        // quadSize; at progress 1 it is 0.
        float shrink = (progress - SHRINK_START) / (1.0f - SHRINK_START);
        return size * (1.0f - shrink * shrink);
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType parameters, ClientLevel world, double x, double y, double z, double velX, double velY, double velZ, RandomSource random) {
            return new DustPuffParticle(world, x, y, z, velX, velY, velZ, this.sprites);
        }
    }
}
