/*
 * Declares registration and lookup of particle types by name, with a shortcut for simple particle
 * types.
 */
package com.cytevia.particular.platform.services;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;

public interface IParticleRegistry {

    <T extends ParticleOptions> ParticleType<T> register(String name, Supplier<? extends ParticleType<T>> particle);

     <T extends ParticleType<?>> T get(String name);

    SimpleParticleType registerParticle(String name, boolean alwaysShow);

    /**
     * Delegates to get with T inferred as SimpleParticleType, so a name bound to another kind of
     * particle type throws ClassCastException here.
     */
    default SimpleParticleType getParticle(String name) {
        return this.get(name);
    }
}
