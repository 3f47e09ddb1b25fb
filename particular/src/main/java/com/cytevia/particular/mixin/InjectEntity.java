/*
 * Runs FootstepDust's check at the head of Entity.spawnSprintParticle and cancels the vanilla
 * method when the check returns true.
 */
package com.cytevia.particular.mixin;

import com.cytevia.particular.utils.FootstepDust;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public class InjectEntity {

    /**
     * Cancelling hides the vanilla sprint particle once FootstepDust has replaced it with dust.
     */
    @Inject(method = "spawnSprintParticle", at = @At("HEAD"), cancellable = true)
    private void replaceSprintParticle(CallbackInfo ci) {
        // The double cast is needed because the mixin class is not an Entity; once woven, this is
        // the entity whose sprint particle is due.
        if (FootstepDust.replaceSprintParticle((Entity) (Object) this)) {
            ci.cancel();
        }
    }
}
