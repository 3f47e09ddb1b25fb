// Stand-in for Minecraft's Camera: where the view is and which way it looks.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private float xRot;
    private float yRot;
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 position() {
        return position;
    }

    /** Stand-in: the renderer places the camera. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    protected void setRotation(float yaw, float pitch) {
        this.xRot = pitch;
        this.yRot = yaw;
        rotation.rotationYXZ(-yaw * (float) Math.PI / 180.0F, pitch * (float) Math.PI / 180.0F, 0.0F);
    }
}
