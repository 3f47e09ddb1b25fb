/*
 * Checks footstep dust end to end. Running or landing on sand spawns tinted puffs, and stone
 * spawns none. The sprint hook replaces only on dusty blocks. The packet hook swaps a landing
 * burst for puffs only when the packet has the burst's shape and the block is dusty.
 */
package com.cytevia.particular.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytevia.particular.TestGame;
import com.cytevia.particular.particles.DustPuffParticle;
import com.cytevia.particular.utils.FootstepDust;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class FootstepDustTest {

    /**
     * Counts only the puffs still alive in the engine, not every particle ever spawned.
     */
    private static int puffs() {
        int count = 0;
        for (Particle particle : Minecraft.getInstance().particleEngine.particles()) {
            if (particle instanceof DustPuffParticle) {
                count++;
            }
        }
        return count;
    }

    /** Sand's texture colour, moved 12% toward white. */
    private static final float SAND_RED = (0xDB + (255 - 0xDB) * 0.12F) / 255.0F;

    @Test
    void runningAndLandingOnDustyBlocksSpawnTintedPuffs() {
        TestGame.desert();
        Player player = Minecraft.getInstance().player;
        // A horizontal speed of 0.35 on sand is enough for puffs to appear within four ticks.
        player.setDeltaMovement(new Vec3(0.35, 0.0, 0.0));
        TestGame.ticks(4);
        assertTrue(puffs() > 0);
        QuadParticleRenderState state = new QuadParticleRenderState();
        // Extracting the render state at partial tick 0 exposes the first quad's colour, whose red
        // must match sand's tint.
        Minecraft.getInstance().particleEngine.extract(state, Minecraft.getInstance().gameRenderer.mainCamera(), 0.0F);
        assertEquals(SAND_RED, state.quads().get(0).red(), 1e-4);

        // A half-block drop lands with 4 + 0.5 * 8 = 8 puffs.
        TestGame.desert();
        player = Minecraft.getInstance().player;
        // Half a block up and falling at 0.5, the player lands on the first tick.
        player.setPos(0.5, 64.5, 0.5);
        player.setDeltaMovement(new Vec3(0.0, -0.5, 0.0));
        TestGame.ticks(1);
        assertEquals(8, puffs());

        TestGame.world(TestGame.DESERT, Blocks.STONE, true);
        Minecraft.getInstance().player.setDeltaMovement(new Vec3(0.35, 0.0, 0.0));
        // Stone is not in the default dusty list, so even eight ticks of running give no puffs.
        TestGame.ticks(8);
        assertEquals(0, puffs());
    }

    @Test
    void sprintHookReplacesTheSprintParticleOnlyOnDustyBlocks() {
        TestGame.desert();
        Player player = Minecraft.getInstance().player;
        // A sprinting player on sand gets a replacement; on stone the same call returns false.
        player.setSprinting(true);
        assertTrue(FootstepDust.replaceSprintParticle(player));

        TestGame.world(TestGame.DESERT, Blocks.STONE, true);
        assertFalse(FootstepDust.replaceSprintParticle(Minecraft.getInstance().player));
    }

    /** Hands the packet listener a burst of block chips spread 0.3 across and ySpread up. */
    private static boolean cancelled(Block block, float speed, float ySpread, int count) {
        // The second argument makes the callback cancellable, so the handler's cancel shows in
        // isCancelled.
        CallbackInfo ci = new CallbackInfo("handleParticleEvent", true);
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(
                new BlockParticleOption(ParticleTypes.BLOCK, block.defaultBlockState()), 0.5, 64.0, 0.5,
                0.3F, ySpread, 0.3F, speed, count);
        TestGame.call(new InjectClientPacketListener(), "replaceLandingBurst", packet, ci);
        return ci.isCancelled();
    }

    @Test
    void landingBurstHookReplacesOnlyMatchingPacketsOnDustyBlocks() {
        TestGame.desert();
        // Speed 0.15, spread 0.3 and 120 chips on sand match the burst and give 10 puffs.
        assertTrue(cancelled(Blocks.SAND, 0.15F, 0.3F, 120));
        assertEquals(10, puffs());

        // Changing one thing at a time (a faster speed, no chips, stone, or a lower vertical
        // spread) leaves the packet alone each time and adds no puffs.
        assertFalse(cancelled(Blocks.SAND, 0.2F, 0.3F, 120));
        assertFalse(cancelled(Blocks.SAND, 0.15F, 0.3F, 0));
        assertFalse(cancelled(Blocks.STONE, 0.15F, 0.3F, 120));
        assertFalse(cancelled(Blocks.SAND, 0.15F, 0.1F, 120));
        assertEquals(10, puffs());
    }
}
