/*
 * Backs the particle registry service with the game's built-in particle type registry.
 * registerParticle builds a simple type and hands it to register, which stores it under
 * particular:name. get finds it again through the same identifier.
 */
package com.cytevia.particular.platform;

import com.cytevia.particular.platform.services.IParticleRegistry;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers the particle types straight into the particle type registry, under the particular
 * namespace.
 */
public class FabricParticleRegistry implements IParticleRegistry {

    @Override
    public <T extends ParticleOptions> ParticleType<T> register(String name, Supplier<? extends ParticleType<T>> particle) {
        // The supplier is called here, so the type is created at the moment it is registered.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id(name), particle.get());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ParticleType<?>> T get(String name) {
        // The cast is unchecked, so a caller that asks for the wrong type only fails where it uses
        // the result.
        return (T) BuiltInRegistries.PARTICLE_TYPE.getValue(id(name));
    }

    @Override
    public SimpleParticleType registerParticle(String name, boolean alwaysShow) {
        return (SimpleParticleType) register(name, () -> FabricParticleTypes.simple(alwaysShow));
    }

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("particular", name);
    }
}
