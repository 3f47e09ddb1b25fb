/*
 * Translucent mist particle with one randomly chosen sprite. It coasts on its spawn velocity with
 * no gravity, and over its life it swells to 2.5 times its start size while fading out linearly.
 */
package com.cytevia.particular.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class CascadeMistParticle extends SingleQuadParticle {
    private final float startSize;
    private final float startAlpha;

    protected CascadeMistParticle(ClientLevel clientWorld, double x, double y, double z, double velX, double velY, double velZ, TextureAtlasSprite sprite) {
        super(clientWorld, x, y, z, sprite);
        // nextInt(20) gives 0..19, so the lifetime is 30 to 49 ticks.
        this.lifetime = 30 + this.random.nextInt(20);
        // Start size 0.3 to under 0.45; start alpha 0.25 to under 0.4.
        this.startSize = 0.3f + this.random.nextFloat() * 0.15f;
        this.startAlpha = 0.25f + this.random.nextFloat() * 0.15f;
        this.quadSize = this.startSize;
        this.alpha = this.startAlpha;
        // Zero gravity, and friction 0.96 keeps most of the velocity each tick, so the mist drifts
        // a long way on its spawn speed.
        this.gravity = 0.0f;
        this.friction = 0.96f;
        this.setParticleSpeed(velX, velY, velZ);
    }

    @Override
    public void tick() {
        super.tick();

        // Example: age 20 of lifetime 40 gives p 0.5, size startSize * 1.75 and alpha startAlpha *
        // 0.5.
        float p = (float) this.age / this.lifetime;
        this.quadSize = this.startSize * (1.0f + p * 1.5f);
        this.alpha = this.startAlpha * (1.0f - p);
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
            // Picks one random sprite at spawn, and tick never changes it, so the mist keeps it
            // for its whole life.
            return new CascadeMistParticle(world, x, y, z, velX, velY, velZ, this.sprites.get(random));
        }
    }
}
