/*
 * Fabric entry point: common init registers the mod's config spec as the client-type
 * "particular-common.toml" file, then initialises particles and shared logic; client init
 * registers particle factories before wiring the client events.
 */
package com.cytevia.particular;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.neoforged.fml.config.ModConfig;

public class Main implements ModInitializer, ClientModInitializer {

    @Override
    public void onInitialize() {
        ConfigRegistry.INSTANCE.register("particular", ModConfig.Type.CLIENT, ParticularConfig.COMMON_SPEC,
                "particular-common.toml");
        Particles.init();
        CommonClass.init();
    }

    @Override
    public void onInitializeClient() {
        FabricClientEvents.registerParticleFactories();
        FabricClientEvents.init();
    }
}
