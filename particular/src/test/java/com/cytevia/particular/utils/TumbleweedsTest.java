/*
 * Covers tumbleweeds both as the game spawns them each tick over a grassland and as
 * TumbleweedParticle instances added straight to the particle engine. tumbleweeds() scans the
 * engine's live particles, and quad() reads the first of the two quads a tumbleweed extracts,
 * whose position is relative to the camera. TumbleweedParticle.alive() is a static count that must
 * agree with the particles found and fall to zero on disconnect.
 */
package com.cytevia.particular.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytevia.particular.ParticularConfig;
import com.cytevia.particular.TestGame;
import com.cytevia.particular.particles.TumbleweedParticle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TumbleweedsTest {

    /** A level of the given ground with short grass on it, where a tumbleweed is tried every tick. */
    private static ClientLevel grassland(Biome biome, Block ground) {
        ClientLevel level = TestGame.world(biome, ground, true);
        // Short grass at layer 64, just above the ground, whose top face is at 64.
        TestGame.fill(level, 64, Blocks.SHORT_GRASS);
        ParticularConfig.COMMON.tumbleweedFrequency.set(1.0);
        return level;
    }

    private static List<TumbleweedParticle> tumbleweeds() {
        List<TumbleweedParticle> found = new ArrayList<>();
        for (Particle particle : Minecraft.getInstance().particleEngine.particles()) {
            if (particle instanceof TumbleweedParticle tumbleweed) {
                found.add(tumbleweed);
            }
        }
        return found;
    }

    /** The first quad the tumbleweed hands the renderer: its position from the camera, size and colour. */
    private static QuadParticleRenderState.Quad quad(TumbleweedParticle tumbleweed) {
        QuadParticleRenderState state = new QuadParticleRenderState();
        tumbleweed.extract(state, Minecraft.getInstance().gameRenderer.mainCamera(), 1.0F);
        // A tumbleweed must extract exactly two quads; any other count fails the calling test
        // here.
        assertEquals(2, state.quads().size());
        return state.quads().get(0);
    }

    @Test
    void ticksOverDryGroundSpawnTumbleweedsThatRollAndBounce() {
        grassland(TestGame.DESERT, Blocks.SAND);
        TestGame.ticks(1);
        // One tick at frequency 1.0 must spawn at least one, or get(0) throws.
        TumbleweedParticle tumbleweed = tumbleweeds().get(0);
        // It takes the grass's texture and tint.
        assertEquals("minecraft:block/short_grass", quad(tumbleweed).sprite().toString());
        assertEquals(0x91 / 255.0F, quad(tumbleweed).red(), 1e-6);

        float startX = quad(tumbleweed).x();
        // The sand's top, seen from the camera at the player's eyes.
        float ground = 64.0F - (float) Minecraft.getInstance().gameRenderer.mainCamera().position().y;
        boolean landed = false;
        float bounce = 0.0F;
        for (int tick = 0; tick < 40; tick++) {
            TestGame.ticks(1);
            float height = quad(tumbleweed).y() - ground;
            if (landed) {
                bounce = Math.max(bounce, height);
            }
            // landed updates after the bounce check, so the tick of first contact adds nothing and
            // bounce is the highest point on later ticks.
            landed |= Math.abs(height) < 1e-4F;
        }
        assertTrue(tumbleweed.isAlive());
        // Over 40 ticks it must have moved more than five blocks toward +x.
        assertTrue(quad(tumbleweed).x() > startX + 5.0F, "rolls with the wind");
        assertTrue(landed, "lands on the sand");
        assertTrue(bounce > 0.3F, "bounces off it");
    }

    @Test
    void tumbleweedsFadeFarFromTheCameraInAnotherClimateAndStopInFluid() {
        ClientLevel level = TestGame.desert();
        Minecraft minecraft = Minecraft.getInstance();
        var sprite = minecraft.getModelManager().getBlockStateModelSet().getParticleMaterial(Blocks.DEAD_BUSH.defaultBlockState()).sprite();

        // Untinted, at the column centre on the sand.
        TumbleweedParticle far = new TumbleweedParticle(level, 0.5, 64.0, 0.5, sprite, 1.0F, 1.0F, 1.0F);
        minecraft.particleEngine.add(far);
        TestGame.ticks(12);
        assertEquals(1.0F, quad(far).alpha());
        // 39.5 blocks from the tumbleweed; within 21 ticks it must fade and die. The player is put
        // back so the next cases start beside it.
        minecraft.player.setPos(40.0, 64.0, 0.5);
        TestGame.ticks(21);
        assertFalse(far.isAlive());
        minecraft.player.setPos(0.5, 64.0, 0.5);

        TumbleweedParticle moved = new TumbleweedParticle(level, 0.5, 64.0, 0.5, sprite, 1.0F, 1.0F, 1.0F);
        minecraft.particleEngine.add(moved);
        TestGame.ticks(5);
        // Trace: added at age 0, climate changed at age 5, the check at age 10 sees it, so at age
        // 11 the alpha is below 1 and 20 ticks later the tumbleweed is gone.
        level.setBiomes(pos -> new Biome(1.5F, false));
        // The climate is compared every ten ticks of age; the fade starts on the tick after.
        TestGame.ticks(6);
        assertTrue(quad(moved).alpha() < 1.0F);
        TestGame.ticks(20);
        assertFalse(moved.isAlive());

        // Desert restored so only the water under the new tumbleweed differs.
        level.setBiomes(pos -> TestGame.DESERT);
        level.setBlockAndUpdate(new BlockPos(0, 63, 0), Blocks.WATER.defaultBlockState());
        TumbleweedParticle wet = new TumbleweedParticle(level, 0.5, 64.0, 0.5, sprite, 1.0F, 1.0F, 1.0F);
        minecraft.particleEngine.add(wet);
        TestGame.ticks(5);
        assertFalse(wet.isAlive(), "fades out at once in water");
    }

    @Test
    void nothingSpawnsOnOtherGroundInWetOrColdBiomesOnMinimalParticlesOrPastTwelve() {
        // Each case changes one condition from the spawning case: stone ground, plains, a
        // Biome(0.2F, false), then minimal particles.
        grassland(TestGame.DESERT, Blocks.STONE);
        TestGame.ticks(20);
        assertTrue(tumbleweeds().isEmpty());

        grassland(TestGame.PLAINS, Blocks.SAND);
        TestGame.ticks(20);
        assertTrue(tumbleweeds().isEmpty());

        grassland(new Biome(0.2F, false), Blocks.SAND);
        TestGame.ticks(20);
        assertTrue(tumbleweeds().isEmpty());

        grassland(TestGame.DESERT, Blocks.SAND);
        Minecraft.getInstance().options.particles().set(ParticleStatus.MINIMAL);
        TestGame.ticks(20);
        assertTrue(tumbleweeds().isEmpty());

        Minecraft.getInstance().options.particles().set(ParticleStatus.ALL);
        // Same desert grassland with particles back to ALL: 20 tries, one per tick, give exactly
        // 12, so twelve is the cap.
        TestGame.ticks(20);
        assertEquals(12, tumbleweeds().size());
        assertEquals(12, TumbleweedParticle.alive());
        Minecraft.getInstance().disconnect();
        // Disconnecting brings the static count back to zero.
        assertEquals(0, TumbleweedParticle.alive());
    }
}
