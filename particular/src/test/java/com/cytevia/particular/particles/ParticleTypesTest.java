/*
 * Spawns each mod particle through the client's registered factories over the desert from setUp,
 * ages it with TestGame.ticks and checks its size, alpha, sprite, light or life. frame reads the
 * quads a particle extracts into a fresh render state, where an empty list means nothing was drawn
 * that frame.
 */
package com.cytevia.particular.particles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytevia.particular.Particles;
import com.cytevia.particular.TestGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each particle type, created through its registered factory over a desert, behaves as its class says. */
class ParticleTypesTest {
    /**
     * Kept for the snow test, which places water in it.
     */
    private ClientLevel level;

    @BeforeEach
    void setUp() {
        level = TestGame.desert();
    }

    private static SingleQuadParticle spawn(SimpleParticleType type, double y) {
        // At the centre of column 0,0 with no velocity; the cast holds for every type tested here.
        return (SingleQuadParticle) Minecraft.getInstance().particleEngine.createParticle(type, 0.5, y, 0.5, 0.0, 0.0, 0.0);
    }

    private static List<QuadParticleRenderState.Quad> frame(SingleQuadParticle particle) {
        QuadParticleRenderState state = new QuadParticleRenderState();
        particle.extract(state, Minecraft.getInstance().gameRenderer.mainCamera(), 0.0F);
        return state.quads();
    }

    @Test
    void breathGrowsAndFadesAndCascadeMistWidens() {
        SingleQuadParticle breath = spawn(Particles.BREATH(), 66.0);
        SingleQuadParticle mist = spawn(Particles.CASCADE_MIST(), 66.0);
        // Both snapshots come before ticking; the seven ticks must then grow breath and mist and
        // thin the breath's alpha.
        QuadParticleRenderState.Quad breathStart = frame(breath).get(0);
        float mistStart = frame(mist).get(0).size();
        TestGame.ticks(7);
        QuadParticleRenderState.Quad breathLater = frame(breath).get(0);
        assertTrue(breathLater.size() > breathStart.size());
        assertTrue(breathLater.alpha() < breathStart.alpha());
        assertTrue(frame(mist).get(0).size() > mistStart);
    }

    @Test
    void dustPuffGrowsThenShrinksAway() {
        SingleQuadParticle puff = spawn(Particles.DUST_PUFF(), 64.0);
        float start = puff.getQuadSize(0.0F);
        // Ten ticks in, a puff of 16 to 25 ticks is past 40% and short of 70% of its life.
        assertTrue(puff.getQuadSize(10.0F) > start);
        // 1000 is past any puff's life, where the size must be exactly zero, not merely small.
        assertEquals(0.0F, puff.getQuadSize(1000.0F));
    }

    @Test
    void emberWaitsOutItsDelayTakesTheSoulFramesAndGoesOutOnTheGround() {
        EmberParticle ember = (EmberParticle) spawn(Particles.EMBER(), 65.0);
        // The asserts pin two arguments: true picks the soul sprites and 5 is the delay in ticks
        // before anything is drawn.
        ember.configure(true, 5, 0.5F, 40);
        TestGame.ticks(4);
        assertEquals(List.of(), frame(ember));
        TestGame.ticks(1);
        QuadParticleRenderState.Quad quad = frame(ember).get(0);
        assertEquals("particular:soul_ember_0", quad.sprite().toString());
        // 0xF000F0 is full block and sky light in Minecraft's packed form.
        assertEquals(0xF000F0, quad.lightCoords());
        TestGame.ticks(30);
        // 35 ticks in total; the test name ties its end to reaching the ground.
        assertFalse(ember.isAlive());
    }

    @Test
    void moteFadesInAndOut() {
        MoteParticle mote = (MoteParticle) spawn(Particles.MOTE(), 70.0);
        // Alpha starts at exactly zero; 30 ticks later it has risen, and by 200 ticks the mote is
        // gone.
        assertEquals(0.0F, frame(mote).get(0).alpha());
        TestGame.ticks(30);
        assertTrue(frame(mote).get(0).alpha() > 0.0F);
        TestGame.ticks(170);
        assertFalse(mote.isAlive());
    }

    @Test
    void snowFleckMeltsOnLandingOrInFluid() {
        // Half a block above the sand's top at 64, so it lands well within the 25 ticks.
        SingleQuadParticle fleck = spawn(Particles.SNOW_FLECK(), 64.5);
        TestGame.ticks(25);
        assertFalse(fleck.isAlive());

        level.setBlockAndUpdate(new BlockPos(0, 66, 0), Blocks.WATER.defaultBlockState());
        // Inside the new water block at y 66, which must end the fleck after one tick.
        SingleQuadParticle wet = spawn(Particles.SNOW_FLECK(), 66.9);
        TestGame.ticks(1);
        assertFalse(wet.isAlive());
    }
}
