/*
 * Glowing ember lit at full brightness whatever the world light. It coasts on its velocity, gets
 * small random sideways nudges each tick, flickers, and shrinks away over the last 30 percent of
 * its life. Its sprite is chosen from age out of two six-frame strips, the second used when
 * configure marks the ember as soul. configure can also keep it hidden and still for a delay,
 * override gravity and replace the lifetime. It is removed as soon as it touches the ground.
 */
package com.cytevia.particular.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class EmberParticle extends SingleQuadParticle {
    /**
     * Returned from getLightCoords for every frame in place of the light sampled from the world.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int FRAMES = 6;
    /**
     * The sprite range is treated as 12 slots: 0 to 5 for normal frames and 6 to 11 for soul
     * frames.
     */
    private static final int SPRITES = FRAMES * 2;
    /**
     * Scale of the random horizontal nudge; (nextDouble - 0.5) * WANDER changes velocity by at
     * most ±0.002 per tick.
     */
    private static final double WANDER = 0.004;
    private static final float FLICKER_SPEED = 0.9f;
    private static final float FLICKER_DEPTH = 0.15f;
    private static final float SHRINK_START = 0.7f;

    protected final SpriteSet sprites;
    private final float phase;
    private boolean soul;
    private int delay;

    protected EmberParticle(ClientLevel clientWorld, double x, double y, double z, double velX, double velY, double velZ, SpriteSet sprites) {
        super(clientWorld, x, y, z, sprites.first());
        this.sprites = sprites;
        // Lifetime 30 to 59 ticks and size 0.008 to under 0.012 unless configure replaces the
        // lifetime.
        this.lifetime = 30 + this.random.nextInt(30);
        this.quadSize = 0.008f + this.random.nextFloat() * 0.004f;
        // A random phase keeps neighbouring embers from flickering in step.
        this.phase = this.random.nextFloat() * Mth.TWO_PI;
        this.gravity = 0.0f;
        this.friction = 0.96f;
        this.setParticleSpeed(velX, velY, velZ);
        this.setFrame();
    }

    /**
     * Recomputes the frame because both lifetime and the soul strip change which sprite setFrame
     * picks; lifetime must be positive, as setFrame divides by it.
     */
    public void configure(boolean soul, int delay, float gravity, int lifetime) {
        this.soul = soul;
        this.delay = delay;
        this.gravity = gravity;
        this.lifetime = lifetime;
        this.setFrame();
    }

    private void setFrame() {
        // Example: lifetime 30 and age 12 give 12 * 6 / 30 = 2, so frame 2; min keeps age equal to
        // lifetime at frame 5 rather than 6.
        int frame = Math.min(FRAMES - 1, this.age * FRAMES / this.lifetime);
        // get(i, 11) scales i across the sprite set, which lands on slot i exactly when the set
        // holds 12 sprites; a soul ember's frame 2 asks for slot 8.
        this.setSprite(this.sprites.get(frame + (this.soul ? FRAMES : 0), SPRITES - 1));
    }

    @Override
    public void tick() {
        // While delayed, the previous position is synced to the current one so interpolation shows
        // no motion, and age does not advance because super.tick is skipped.
        if (this.delay > 0) {
            this.delay--;
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            return;
        }

        // Nudges are added before super.tick so they take effect in this tick's move.
        this.xd += (this.random.nextDouble() - 0.5) * WANDER;
        this.zd += (this.random.nextDouble() - 0.5) * WANDER;
        super.tick();
        this.setFrame();
        // Removed on landing, however much of its lifetime remains.
        if (this.onGround) {
            this.remove();
        }
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float partialTicks) {
        // Nothing is emitted while delayed, so the ember stays invisible until it starts.
        if (this.delay > 0) {
            return;
        }

        // Brightness swings between 0.70 and 1.00 around 0.85, advancing 0.9 radians per tick plus
        // this ember's phase.
        float flicker = 0.85f + FLICKER_DEPTH * Mth.sin((this.age + partialTicks) * FLICKER_SPEED + this.phase);
        this.setColor(flicker, flicker, flicker);
        super.extract(state, camera, partialTicks);
    }

    @Override
    public float getQuadSize(float partialTicks) {
        // Same curve as the dust puff without growth: full quadSize until 70 percent, then scaled
        // by 1 - shrink²; e.g. progress 0.85 gives 0.75 * quadSize.
        float progress = Math.min(1.0F, (this.age + partialTicks) / this.lifetime);
        if (progress < SHRINK_START) {
            return this.quadSize;
        }

        float shrink = (progress - SHRINK_START) / (1.0f - SHRINK_START);
        return this.quadSize * (1.0f - shrink * shrink);
    }

    @Override
    public int getLightCoords(float partialTicks) {
        return FULL_BRIGHT;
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
            return new EmberParticle(world, x, y, z, velX, velY, velZ, this.sprites);
        }
    }
}
