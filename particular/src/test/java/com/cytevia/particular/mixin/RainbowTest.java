/*
 * Checks the rainbow across the tick job and the sky hooks. Rain stopping by day over a sky-lit
 * plains level places a bow that the sky handlers draw. Night, no sky light or rainbows turned off
 * leave nothing drawn. An active shader pack switches the drawing to an additive pipeline.
 */
package com.cytevia.particular.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytevia.particular.ParticularConfig;
import com.cytevia.particular.TestGame;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BlendFunction;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Rain stops over the player through the tick listener; the sky renders through InjectSkyRenderer's handlers. */
class RainbowTest {

    /** Rain over a plains level stops, a bow may form, and the bow fades in for 20 ticks. */
    private static ClientLevel rainStops(boolean skyLight, long dayTime) {
        ClientLevel level = TestGame.world(TestGame.PLAINS, Blocks.GRASS_BLOCK, skyLight);
        // Chance 1.0 makes the bow form whenever the rain stops, so the result does not depend on
        // the roll.
        ParticularConfig.COMMON.rainbowChance.set(1.0);
        level.setDayTime(dayTime);
        level.setRainLevel(1.0F);
        TestGame.ticks(1);
        // One tick at full rain comes first, so the job sees rain before it stops.
        level.setRainLevel(0.0F);
        TestGame.ticks(20);
        return level;
    }

    /** One frame of the sky: the render handler prepares the bow, the sun-and-moon handler draws it. */
    private static RenderPass renderSky() {
        InjectSkyRenderer sky = new InjectSkyRenderer();
        RenderPass pass = new RenderPass();
        TestGame.call(sky, "prepareRainbow", new CallbackInfo("render", false));
        TestGame.call(sky, "renderRainbow", new CallbackInfo("renderSunMoonAndStars", false), pass);
        return pass;
    }

    @Test
    void rainStoppingByDayPlacesABowThatIsUploadedAndDrawn() {
        rainStops(true, 1000);
        RenderPass pass = renderSky();
        // There is exactly one draw, and its index count is a positive multiple of 6, consistent
        // with quads of six indices each.
        assertEquals(1, pass.getDrawnIndexCounts().size());
        int indices = pass.getDrawnIndexCounts().get(0);
        assertTrue(indices > 0 && indices % 6 == 0);
        assertEquals("particular:pipeline/rainbow", pass.getPipeline().getLocation().toString());
        assertTrue(pass.getVertexBuffer().length() > 0);
    }

    @Test
    void noBowByNightWithRainbowsOffOrWithoutSkyLight() {
        // Night at day time 18000 and a level without sky light each prevent the bow, despite
        // chance 1.0.
        rainStops(true, 18000);
        assertEquals(List.of(), renderSky().getDrawnIndexCounts());

        rainStops(false, 1000);
        assertEquals(List.of(), renderSky().getDrawnIndexCounts());

        ClientLevel level = TestGame.world(TestGame.PLAINS, Blocks.GRASS_BLOCK, true);
        ParticularConfig.COMMON.rainbowChance.set(1.0);
        // With the master switch off, the same rain sequence draws nothing.
        ParticularConfig.COMMON.rainbows.set(false);
        level.setRainLevel(1.0F);
        TestGame.ticks(1);
        level.setRainLevel(0.0F);
        TestGame.ticks(20);
        assertEquals(List.of(), renderSky().getDrawnIndexCounts());
    }

    @Test
    void shaderPackDrawsWithTheAdditivePipeline() {
        rainStops(true, 1000);
        // Both the iris mod and an active pack are reported, and the bow then uses the shader
        // pipeline with additive blending.
        FabricLoader.getInstance().setModLoaded("iris", true);
        IrisApi.getInstance().setShaderPackInUse(true);
        RenderPass pass = renderSky();
        assertEquals("particular:pipeline/rainbow_shader", pass.getPipeline().getLocation().toString());
        assertEquals(BlendFunction.ADDITIVE, pass.getPipeline().getBlendFunction());
        assertEquals(1, pass.getDrawnIndexCounts().size());
    }
}
