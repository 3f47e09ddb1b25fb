// Stand-in for Minecraft's Particle: a point that moves by its velocity, falls by its gravity,
// slows by its friction, stops against solid blocks and is removed when its lifetime is up.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    /** Blocks per tick squared that a gravity of 1 pulls down. */
    private static final double GRAVITY = 0.04;
    /** Sky light 15 and no block light, as packed light coordinates; the stand-in has no light engine. */
    private static final int DAYLIGHT = 0xF00000;

    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime = 20;
    protected float gravity;
    protected float friction = 0.98F;
    protected float bbWidth = 0.2F;
    protected float bbHeight = 0.2F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    /**
     * Unlike Minecraft's Particle, this tick never slows xd and zd further while onGround, so a
     * landed particle slides on with only the 0.98 friction.
     */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= GRAVITY * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /** Moves by the given amounts, one axis at a time, stopping at the face of a solid block. */
    public void move(double dx, double dy, double dz) {
        // Unlike Minecraft, which sweeps the particle's bounding box against block collision
        // shapes, this stub tests only the centre point against whole blocks, one axis at a time,
        // and never reads bbWidth or bbHeight.
        boolean landed = false;
        if (hasPhysics) {
            if (solidAt(x, y + dy, z)) {
                landed = dy < 0;
                dy = landed ? Math.floor(y + dy) + 1.0 - y : 0.0;
                yd = 0.0;
            }
            if (solidAt(x + dx, y + dy, z)) {
                dx = 0.0;
                xd = 0.0;
            }
            if (solidAt(x + dx, y + dy, z + dz)) {
                dz = 0.0;
                zd = 0.0;
            }
        }
        x += dx;
        y += dy;
        z += dz;
        onGround = landed;
    }

    private boolean solidAt(double px, double py, double pz) {
        return level.getBlockState(BlockPos.containing(px, py, pz)).blocksMotion();
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    protected void setSize(float width, float height) {
        this.bbWidth = width;
        this.bbHeight = height;
    }

    /**
     * This stub always gives full daylight, unlike Minecraft, which reads the light at the
     * particle's block.
     */
    public int getLightCoords(float partialTicks) {
        return DAYLIGHT;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
