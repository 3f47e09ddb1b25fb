/*
 * Adds screen shake to the camera: once the camera has aligned with its entity, the shake state is
 * advanced with the camera position and partial tick, and any yaw and pitch offsets it yields are
 * added to the rotation just computed.
 */
package com.cytevia.particular.mixin;

import com.cytevia.particular.utils.ScreenShake;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class InjectCamera {

    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow private Vec3 position;

    @Shadow
    protected abstract void setRotation(float yaw, float pitch);

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void applyScreenShake(float partialTick, CallbackInfo ci) {
        // update is called before the offsets are read, so the offsets used are the ones after
        // this frame's update.
        ScreenShake.update(position, partialTick);
        float yaw = ScreenShake.yawOffset();
        float pitch = ScreenShake.pitchOffset();
        // When both offsets are zero, setRotation is skipped and the vanilla rotation stays as it
        // is.
        if (yaw != 0.0f || pitch != 0.0f) {
            // setRotation takes yaw then pitch, so yRot pairs with the yaw offset and xRot with
            // the pitch offset.
            setRotation(yRot + yaw, xRot + pitch);
        }
    }
}
