// Stand-in for BaguetteLib's BlockColorUtil: the colour of a block as its particles show it.
package com.cytevia.baguettelib.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockColorUtil {
    private BlockColorUtil() {
    }

    /**
     * The average colour of the opaque pixels of the block's particle sprite, times the block's
     * tint at the position, as red, green and blue from 0 to 1. A sprite with no opaque pixel
     * counts as white.
     */
    public static double[] getBlockTextureColor(BlockState state, Level level, BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        TextureAtlasSprite sprite = minecraft.getModelManager().getBlockStateModelSet().getParticleMaterial(state).sprite();
        double[] sum = new double[3];
        int opaque = 0;
        for (int x = 0; x < sprite.width(); x++) {
            for (int y = 0; y < sprite.height(); y++) {
                int pixel = sprite.getPixel(x, y);
                if (pixel >>> 24 == 0xFF) {
                    opaque++;
                    sum[0] += pixel >> 16 & 0xFF;
                    sum[1] += pixel >> 8 & 0xFF;
                    sum[2] += pixel & 0xFF;
                }
            }
        }
        BlockTintSource tintSource = minecraft.getBlockColors().getTintSource(state, 0);
        int tint = tintSource == null ? 0xFFFFFF : tintSource.colorAsTerrainParticle(state, level, pos);
        double[] colour = new double[3];
        for (int c = 0; c < 3; c++) {
            double average = opaque == 0 ? 1.0 : sum[c] / opaque / 255.0;
            colour[c] = average * ((tint >> (16 - 8 * c)) & 0xFF) / 255.0;
        }
        return colour;
    }
}
