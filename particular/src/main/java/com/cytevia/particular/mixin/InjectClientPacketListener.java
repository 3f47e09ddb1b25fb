/*
 * Gives FootstepDust first look at incoming particle packets, and cancels the vanilla particle
 * handling whenever FootstepDust reports that it replaced the packet.
 */
package com.cytevia.particular.mixin;

import com.cytevia.particular.utils.FootstepDust;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class InjectClientPacketListener {

    @Inject(method = "handleParticleEvent", at = @At("HEAD"), cancellable = true)
    private void replaceLandingBurst(ClientboundLevelParticlesPacket packet, CallbackInfo ci) {
        // Off the client main thread the hook returns at once and leaves the packet to the vanilla
        // handler, so FootstepDust is only consulted on the main thread.
        if (!Minecraft.getInstance().isSameThread()) {
            return;
        }
        if (FootstepDust.replaceLandingBurst(packet)) {
            // Cancelling at HEAD skips the whole vanilla method body for this packet.
            ci.cancel();
        }
    }
}
