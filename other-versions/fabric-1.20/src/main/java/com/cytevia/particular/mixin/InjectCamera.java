/*
 * Adds screen-shake offsets to the camera's rotation after each setup call.
 */
package com.cytevia.particular.mixin;

import com.cytevia.particular.utils.ScreenShake;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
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

    @Shadow protected abstract void setRotation(float yaw, float pitch);

    /**
     * Runs at the end of setup, so the offsets stack on the rotation that setup has just set.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void applyScreenShake(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse,
                                  float partialTick, CallbackInfo ci) {
        // Updated before the offsets are read, so they use this call's position and partial tick.
        ScreenShake.update(position, partialTick);

        float yaw = ScreenShake.yawOffset();
        float pitch = ScreenShake.pitchOffset();
        // When both offsets are zero the rotation is left untouched; otherwise yRot 90 plus a yaw
        // offset of 1.5 gives yaw 91.5.
        if (yaw != 0.0F || pitch != 0.0F) {
            setRotation(yRot + yaw, xRot + pitch);
        }
    }
}
