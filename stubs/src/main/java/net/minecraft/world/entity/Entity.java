// Stand-in for Minecraft's Entity: a position, its previous position and the flags the mod reads.
// It moves by its delta movement each tick; whether it stands on the ground is set by the run.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;

    private final Level level;
    private final int id = nextId++;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean sprinting;
    private boolean invisible;

    public Entity(Level level) {
        this.level = level;
    }

    /**
     * Moves straight by the delta movement and never stops at blocks, unlike Minecraft, where
     * movement goes through collision checks.
     */
    public void tick() {
        setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
    }

    public void setOldPos() {
        xo = x;
        yo = y;
        zo = z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    /**
     * Always 0.6 here, whereas Minecraft gives each entity type its own width.
     */
    public float getBbWidth() {
        return 0.6F;
    }

    /**
     * Eye height is fixed at 1.62 for every entity, whereas Minecraft takes it from the entity's
     * type and pose.
     */
    public Vec3 getEyePosition() {
        return new Vec3(x, y + 1.62, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /** The block the entity stands on, just below its feet. */
    public BlockPos getOnPos() {
        return BlockPos.containing(x, y - 0.2, z);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        return new Vec3(x, y, z).distanceToSqr(ox, oy, oz);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInWater() {
        return !level.getFluidState(blockPosition()).isEmpty();
    }
}
