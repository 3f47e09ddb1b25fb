/*
 * Reports every sound passed to the sound engine's play method to ScreenShake before the engine
 * handles it.
 */
package com.cytevia.particular.mixin;

import com.cytevia.particular.utils.ScreenShake;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SoundEngine.class)
public class InjectSoundEngine {

    /**
     * Not cancellable, so the hook only observes the sound and leaves the play result to vanilla.
     */
    @Inject(method = "play", at = @At("HEAD"))
    private void shakeOnSound(SoundInstance sound, CallbackInfoReturnable<SoundEngine.PlayResult> cir) {
        ScreenShake.onSound(sound);
    }
}
