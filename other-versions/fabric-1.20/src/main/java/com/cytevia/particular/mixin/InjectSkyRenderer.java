/*
 * Hooks the game's sky renderer so that Rainbow.render runs every time the sun, moon and stars are
 * drawn.
 */
package com.cytevia.particular.mixin;

import com.cytevia.particular.utils.Rainbow;

import net.minecraft.client.renderer.SkyRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public class InjectSkyRenderer {

    /**
     * Injecting at HEAD makes the call run before any of the original method's own code.
     */
    @Inject(method = "renderSunMoonAndStars", at = @At("HEAD"))
    private void renderRainbow(CallbackInfo ci) {
        Rainbow.render();
    }
}
