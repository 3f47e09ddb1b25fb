/*
 * Hooks the mod into the Fabric client. registerParticleFactories pairs each of the six particle
 * types with the factory that builds its particles. It looks each type up by name from Particles,
 * so Particles.init has to have run first. init adds two listeners. One runs at the end of every
 * client tick, steps the shake and then runs the world jobs. The other runs on disconnect and
 * resets the static state those jobs keep between ticks.
 */
package com.cytevia.particular;

import com.cytevia.particular.particles.BreathParticle;
import com.cytevia.particular.particles.CascadeMistParticle;
import com.cytevia.particular.particles.DustPuffParticle;
import com.cytevia.particular.particles.EmberParticle;
import com.cytevia.particular.particles.MoteParticle;
import com.cytevia.particular.particles.SnowFleckParticle;
import com.cytevia.particular.particles.TumbleweedParticle;
import com.cytevia.particular.utils.FootstepDust;
import com.cytevia.particular.utils.Rainbow;
import com.cytevia.particular.utils.ScreenShake;
import com.cytevia.particular.utils.Tumbleweeds;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

/**
 * The Fabric side of the client: particle factories, the per-tick jobs and the clean-up when the
 * player leaves a world.
 */
public class FabricClientEvents {

    public static void registerParticleFactories() {
        ParticleFactoryRegistry registry = ParticleFactoryRegistry.getInstance();
        registry.register(Particles.BREATH(), BreathParticle.Factory::new);
        registry.register(Particles.CASCADE_MIST(), CascadeMistParticle.Factory::new);
        registry.register(Particles.DUST_PUFF(), DustPuffParticle.Factory::new);
        registry.register(Particles.EMBER(), EmberParticle.Factory::new);
        registry.register(Particles.MOTE(), MoteParticle.Factory::new);
        registry.register(Particles.SNOW_FLECK(), SnowFleckParticle.Factory::new);
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This runs outside the level check, so it is stepped even while no level is loaded.
            ScreenShake.tick();
            // The other jobs read the level, which is null while the client is not in a world.
            if (client.level != null) {
                Tumbleweeds.tick(client.level);
                Rainbow.tick(client.level);
                FootstepDust.tick(client.level);
            }
        });
        // Leaving a world drops the shakes and the bow, and the tumbleweed count with the particles.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ScreenShake.clear();
            Rainbow.clear();
            TumbleweedParticle.reset();
        });
    }
}
