/*
 * Appends a rainbow pass to the sky renderer: after the sun, moon and stars method finishes,
 * Rainbow.render is called with the render target the sky renderer itself holds.
 */
package com.cytevia.particular.mixin;

import com.cytevia.particular.utils.Rainbow;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.SkyRenderer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public class InjectSkyRenderer {

    @Shadow
    @Final
    private RenderTarget renderTarget;

    /**
     * TAIL runs the hook after the whole vanilla method body, so the rainbow comes after
     * everything that pass draws.
     */
    @Inject(method = "renderSunMoonAndStars", at = @At("TAIL"))
    private void renderRainbow(CallbackInfo ci) {
        Rainbow.render(this.renderTarget);
    }
}
