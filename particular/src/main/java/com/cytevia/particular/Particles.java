/*
 * Registers the mod's six particle types by name through the loader-specific service and hands
 * each one back on request. Each accessor asks the service again by the same name on every call
 * instead of keeping a field, so init must run before any accessor is used.
 */
package com.cytevia.particular;

import com.cytevia.particular.platform.Services;

import net.minecraft.core.particles.SimpleParticleType;

/**
 * The mod's own particle types, registered in the particular namespace.
 */
public class Particles {

    public static void init() {
        for (String name : new String[]{"breath", "cascade_mist", "dust_puff", "ember", "mote", "snow_fleck"}) {
            // Every type gets the same false, which the Fabric registry passes on to
            // FabricParticleTypes.simple.
            Services.PARTICLES.registerParticle(name, false);
        }
    }

    public static SimpleParticleType BREATH() {
        return Services.PARTICLES.getParticle("breath");
    }

    public static SimpleParticleType CASCADE_MIST() {
        return Services.PARTICLES.getParticle("cascade_mist");
    }

    public static SimpleParticleType DUST_PUFF() {
        return Services.PARTICLES.getParticle("dust_puff");
    }

    public static SimpleParticleType EMBER() {
        return Services.PARTICLES.getParticle("ember");
    }

    public static SimpleParticleType MOTE() {
        return Services.PARTICLES.getParticle("mote");
    }

    public static SimpleParticleType SNOW_FLECK() {
        return Services.PARTICLES.getParticle("snow_fleck");
    }
}
