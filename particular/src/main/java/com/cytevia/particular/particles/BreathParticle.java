/*
 * Short-lived translucent breath puff that drifts on its spawn velocity with no gravity or
 * collision. Each tick it grows linearly and fades linearly to invisible over its life while
 * stepping through its sprite animation by age. The factory builds one per spawn request, all
 * sharing the same sprite set.
 */
package com.cytevia.particular.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class BreathParticle extends SingleQuadParticle {
    /**
     * Extra size gained by the end of life: at progress 1 the quad is startSize * 3.5.
     */
    private static final float GROWTH = 2.5f;

    protected final SpriteSet sprites;
    private final float startSize;
    private final float startAlpha;

    protected BreathParticle(ClientLevel clientWorld, double x, double y, double z, double velX, double velY, double velZ, SpriteSet sprites) {
        super(clientWorld, x, y, z, sprites.first());
        this.sprites = sprites;
        // nextInt(8) yields 0..7, so the lifetime is 14 to 21 ticks.
        this.lifetime = 14 + this.random.nextInt(8);
        // Start size 0.04 to under 0.06; start alpha 0.3 to under 0.45.
        this.startSize = 0.04f + this.random.nextFloat() * 0.02f;
        this.startAlpha = 0.3f + this.random.nextFloat() * 0.15f;
        this.quadSize = this.startSize;
        this.alpha = this.startAlpha;
        // No gravity and no collision, so the puff only follows its velocity, which friction 0.9
        // damps each tick.
        this.gravity = 0.0f;
        this.friction = 0.9f;
        this.hasPhysics = false;
        this.setParticleSpeed(velX, velY, velZ);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        // super.tick advances age and moves first, so the curves below use the new age.
        super.tick();

        // Example: age 7 of lifetime 14 gives progress 0.5, size startSize * 2.25 and alpha
        // startAlpha * 0.5.
        float progress = (float) this.age / this.lifetime;
        this.quadSize = this.startSize * (1.0f + progress * GROWTH);
        this.alpha = this.startAlpha * (1.0f - progress);
        // Re-picks the frame every tick so the animation follows age.
        this.setSpriteFromAge(this.sprites);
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
            return new BreathParticle(world, x, y, z, velX, velY, velZ, this.sprites);
        }
    }
}
