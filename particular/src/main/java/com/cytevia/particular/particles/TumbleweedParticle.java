/*
 * Client-side particle drawn as two crossed, spinning quads that roll diagonally across the ground
 * and bounce, fading in on spawn and fading out when the camera is too far, the biome temperature
 * has drifted, or it enters a fluid. The constructor samples the spawn biome's temperature and
 * increments a static live count, and remove() decrements it. Each tick first lets the superclass
 * move it, then refreshes the sample position before any biome or fluid lookup. extract()
 * interpolates position and spin to build the two quads.
 */
package com.cytevia.particular.particles;

import com.cytevia.particular.ParticularConfig;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class TumbleweedParticle extends SingleQuadParticle {

    public static final int RADIUS = 25;
    private static final int LIFETIME = 250;
    private static final int FADE_IN_TICKS = 10;
    private static final float FADE_OUT_STEP = 0.05F;
    private static final float TEMPERATURE_TOLERANCE = 0.4F;
    private static final double LAUNCH_SPEED = 0.3;
    private static final double WIND_SPEED = 0.2;

    /**
     * Shared by every instance, so it counts tumbleweeds across the whole level rather than per
     * particle.
     */
    private static int alive;

    private final BlockPos.MutableBlockPos pos;
    private final float temperature;
    private boolean fadingOut;

    public TumbleweedParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite, float red, float green, float blue) {
        super(level, x, y, z, sprite);
        setSize(0.01F, 0.01F);
        setColor(red, green, blue);

        this.lifetime = LIFETIME;
        // Starts invisible and reaches full alpha after FADE_IN_TICKS, e.g. age 5 gives 0.5.
        this.alpha = 0.0F;
        this.quadSize = 0.5F;

        this.gravity = ParticularConfig.COMMON.tumbleweedGravity.get().floatValue();
        this.xd = LAUNCH_SPEED;
        this.yd = 0.1;
        this.zd = LAUNCH_SPEED;

        this.pos = new BlockPos.MutableBlockPos(x, y, z);
        // Spawn temperature is kept as the reference for the periodic drift check in tick().
        this.temperature = level.getBiome(this.pos).value().getBaseTemperature();
        alive++;
    }

    public static int alive() {
        return alive;
    }

    /**
     * Only zeroes the counter; existing particles keep running, and remove() will not push it
     * below zero.
     */
    public static void reset() {
        alive = 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive()) {
            return;
        }

        // Sampled 0.2 below the centre so biome and fluid lookups hit the block the tumbleweed
        // sits in.
        this.pos.set(this.x, this.y - 0.2, this.z);

        Entity camera = Minecraft.getInstance().getCameraEntity();
        // Compared squared, so a camera more than RADIUS (25) blocks away starts the fade-out, as
        // does having no camera entity.
        if (camera == null || camera.distanceToSqr(this.x, this.y, this.z) > RADIUS * RADIUS) {
            this.fadingOut = true;
        }

        if (this.fadingOut) {
            // From full alpha this takes about 20 ticks to fall below 0.01.
            this.alpha -= FADE_OUT_STEP;
            if (this.alpha < 0.01F) {
                remove();
                return;
            }
        } else {
            this.alpha = Math.min(1.0F, (float) this.age / FADE_IN_TICKS);
            // Checked every 10 ticks: a spawn temperature of 2.0 against a current 1.5 differs by
            // 0.5, over 0.4, so it fades.
            if (this.age % FADE_IN_TICKS == 0 && Mth.abs(this.level.getBiome(this.pos).value().getBaseTemperature() - temperature) > TEMPERATURE_TOLERANCE) {
                this.fadingOut = true;
            }
        }

        // If either horizontal coordinate did not change this tick, movement was blocked, and the
        // particle vanishes at once with no fade.
        if (this.x == this.xo || this.z == this.zo) {
            remove();
            return;
        }

        // In a fluid the tumbleweed stops falling and fades out; otherwise the wind keeps it rolling.
        if (!this.level.getFluidState(this.pos).isEmpty()) {
            this.fadingOut = true;
            this.gravity = 0.0F;
        } else {
            // Reset every tick so the superclass's friction never slows the roll.
            this.xd = WIND_SPEED;
            this.zd = WIND_SPEED;
        }

        // The previous roll is kept so extract() can interpolate the spin between ticks.
        this.oRoll = this.roll;
        this.roll += ParticularConfig.COMMON.tumbleweedRotation.get().floatValue();

        if (this.onGround) {
            this.yd = ParticularConfig.COMMON.tumbleweedBounciness.get();
        }
    }

    @Override
    public void remove() {
        // The isAlive check keeps a repeated remove() from decrementing twice.
        if (isAlive() && alive > 0) {
            alive--;
        }
        super.remove();
    }

    // The sprite comes from a block model, so the quads are drawn from the block atlas.
    @Override
    protected Layer getLayer() {
        return Layer.TERRAIN;
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float partialTicks) {
        Vector3f cameraPos = camera.position().toVector3f();
        float renderX = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cameraPos.x);
        float renderY = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cameraPos.y);
        float renderZ = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cameraPos.z);
        Vector3f toCamera = new Vector3f(renderX, renderY, renderZ);

        // Yaw follows the velocity; with xd = zd = 0.2, atan2 gives π/4, a 45° heading.
        Quaternionf heading = new Quaternionf().rotateY((float) Math.atan2(this.xd, this.zd));
        float spin = Mth.lerp(partialTicks, this.oRoll, this.roll);

        Quaternionf first = new Quaternionf(new AxisAngle4f(0.0F, 0.0F, 1.0F, 0.0F)).mul(heading).rotateX(spin);
        // Rotated a quarter turn about Y from the first quad, so the two cross; one spins about X,
        // the other about Z.
        Quaternionf second = new Quaternionf(new AxisAngle4f(1.5707964F, 0.0F, 1.0F, 0.0F)).mul(heading).rotateZ(spin);

        extractRotatedQuad(state, faceCamera(first, toCamera), renderX, renderY, renderZ, partialTicks);
        extractRotatedQuad(state, faceCamera(second, toCamera), renderX, renderY, renderZ, partialTicks);
    }

    private static Quaternionf faceCamera(Quaternionf rotation, Vector3f toCamera) {
        // Flip the quad so its front normal points toward the camera.
        Vector3f normal = new Vector3f(0.0F, 0.0F, 1.0F).rotate(rotation).normalize();
        // toCamera is the particle's position minus the camera's, so a positive dot product means
        // the front faces away and a half-turn about Y is applied.
        return normal.dot(toCamera) > 0.0F ? rotation.mul(Axis.YP.rotation(Mth.PI)) : rotation;
    }
}
