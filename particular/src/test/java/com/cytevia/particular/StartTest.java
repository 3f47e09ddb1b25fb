/*
 * Checks that running the fabric.mod.json entrypoints once, through TestGame, writes the config,
 * registers the six particle types and their factories, and hooks both the tick and the disconnect
 * listeners.
 */
package com.cytevia.particular;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytevia.particular.particles.BreathParticle;
import com.cytevia.particular.particles.CascadeMistParticle;
import com.cytevia.particular.particles.DustPuffParticle;
import com.cytevia.particular.particles.EmberParticle;
import com.cytevia.particular.particles.MoteParticle;
import com.cytevia.particular.particles.SnowFleckParticle;
import com.cytevia.particular.utils.ScreenShake;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void entrypointsRegisterConfigParticlesFactoriesAndListeners() throws Exception {
        TestGame.desert();
        Minecraft minecraft = Minecraft.getInstance();
        // Finding the default frequency in the file shows the entrypoints registered the config
        // and it was written.
        assertTrue(Files.readString(TestGame.configFile()).contains("tumbleweedFrequency = 0.01"));

        Map<String, Class<?>> types = Map.of("breath", BreathParticle.class, "cascade_mist", CascadeMistParticle.class,
                "dust_puff", DustPuffParticle.class, "ember", EmberParticle.class, "mote", MoteParticle.class,
                "snow_fleck", SnowFleckParticle.class);
        // Each type must be registered under the particular namespace and, through the particle
        // engine, build an instance of its own particle class, which shows the factory pairing is
        // right.
        types.forEach((name, type) -> {
            Object registered = BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.fromNamespaceAndPath("particular", name));
            SimpleParticleType particleType = assertInstanceOf(SimpleParticleType.class, registered);
            assertInstanceOf(type, minecraft.particleEngine.createParticle(particleType, 0.5, 70.0, 0.5, 0.0, 0.0, 0.0));
        });

        // The tick listener runs the jobs: a running player kicks up dust within four ticks.
        minecraft.player.setDeltaMovement(new Vec3(0.35, 0.0, 0.0));
        // Counting from the value taken before the ticks keeps puffs spawned earlier out of the
        // comparison.
        int before = minecraft.particleEngine.spawned().getOrDefault(DustPuffParticle.class, 0);
        TestGame.ticks(4);
        assertTrue(minecraft.particleEngine.spawned().getOrDefault(DustPuffParticle.class, 0) > before);

        // The disconnect listener drops the shakes.
        ParticularConfig.COMMON.screenShakeSounds.set(List.of("test:boom|1.0|20|32"));
        ScreenShake.onSound(new SimpleSoundInstance(Identifier.fromNamespaceAndPath("test", "boom"), 0.0, 65.0, 0.0, false));
        // Disconnecting fires the disconnect listener, which clears the shake started by onSound,
        // so the update afterwards leaves both offsets at zero.
        minecraft.disconnect();
        ScreenShake.update(new Vec3(0.0, 65.0, 0.0), 1.0F);
        assertEquals(0.0F, ScreenShake.yawOffset());
        assertEquals(0.0F, ScreenShake.pitchOffset());
    }
}
