/*
 * Opaque snow fleck that falls under strong gravity while its horizontal velocity is pushed around
 * a circle, and it keeps one random sprite for its whole life. It shrinks quadratically to nothing
 * over the last quarter of its life and is removed as soon as it lands or enters any fluid.
 */
package com.cytevia.particular.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class SnowFleckParticle extends SingleQuadParticle {
    private static final float SHRINK_START = 0.75f;
    private static final float SWAY_SPEED = 0.3f;
    private static final double SWAY_STRENGTH = 0.0025;

    private final float swayPhase;

    protected SnowFleckParticle(ClientLevel clientWorld, double x, double y, double z, double velX, double velY, double velZ, TextureAtlasSprite sprite) {
        super(clientWorld, x, y, z, sprite);
        // Lifetime 30 to 54 ticks; size 0.05 to under 0.09.
        this.lifetime = 30 + this.random.nextInt(25);
        this.quadSize = 0.05f + this.random.nextFloat() * 0.04f;
        this.gravity = 0.25f;
        this.friction = 0.94f;
        // A random phase means flecks spawned together sway out of step.
        this.swayPhase = this.random.nextFloat() * Mth.TWO_PI;
        this.setParticleSpeed(velX, velY, velZ);
    }

    @Override
    public void tick() {
        // sin on x and cos on z with the same argument push the velocity around a circle, turning
        // 0.3 radians per tick.
        this.xd += Mth.sin(this.age * SWAY_SPEED + this.swayPhase) * SWAY_STRENGTH;
        this.zd += Mth.cos(this.age * SWAY_SPEED + this.swayPhase) * SWAY_STRENGTH;
        super.tick();
        // Checks the block the fleck occupies after moving; any non-empty fluid state removes it,
        // as does landing.
        if (this.onGround || !this.level.getFluidState(BlockPos.containing(this.x, this.y, this.z)).isEmpty()) {
            this.remove();
        }
    }

    @Override
    public float getQuadSize(float partialTicks) {
        // Example: progress 0.875 gives shrink 0.5 and a size of 0.75 * quadSize; at progress 1
        // the size is 0.
        float progress = Math.min(1.0F, (this.age + partialTicks) / this.lifetime);
        if (progress < SHRINK_START) {
            return this.quadSize;
        }

        float shrink = (progress - SHRINK_START) / (1.0f - SHRINK_START);
        return this.quadSize * (1.0f - shrink * shrink);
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
            return new SnowFleckParticle(world, x, y, z, velX, velY, velZ, this.sprites.get(random));
        }
    }
}
