/*
 * Estimates a leaf block's particle colour on the client. getLeafColor picks a sprite and tint
 * index from the block's baked model, and averageColor reduces that sprite's pixels to one RGB
 * triple in 0..1. The block's tint at that position then scales the triple. Averages are cached
 * per sprite name in a static map that clearCache empties, so clearCache must be called whenever
 * sprite pixel data may have changed.
 */
package com.cytevia.particular.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class LeafColorUtil {

    /**
     * Maps a sprite name to its averaged RGB; entries are shared arrays that callers must not
     * modify.
     */
    private static final Map<String, float[]> CACHE = new HashMap<>();

    private LeafColorUtil() {
    }

    static void clearCache() {
        CACHE.clear();
    }

    /**
     * Returns a new three-element RGB array, with each value in 0..1.
     */
    public static float[] getLeafColor(World world, BlockPos pos, IBlockState state) {
        Minecraft mc = Minecraft.func_71410_x();
        IBakedModel model = mc.func_175602_ab().func_184389_a(state);
        List<BakedQuad> quads = model.func_188616_a(state, EnumFacing.DOWN, 0L);

        TextureAtlasSprite sprite;
        int tintIndex;
        // Uses the first DOWN-face quad when there is one; a model with no such quads falls back
        // to its own sprite with tint index 0, so the tint lookup still runs.
        if (!quads.isEmpty()) {
            BakedQuad quad = quads.get(0);
            sprite = quad.func_187508_a();
            // -1 marks an untinted quad and skips the tint step below.
            tintIndex = quad.func_178212_b() ? quad.func_178211_c() : -1;
        } else {
            sprite = model.func_177554_e();
            tintIndex = 0;
        }

        float[] base = averageColor(sprite);
        // Copies the average so that multiplying by the tint does not alter the cached array
        // shared with later calls.
        float[] result = new float[]{base[0], base[1], base[2]};

        if (tintIndex >= 0) {
            int tint = mc.func_184125_al().func_186724_a(state, world, pos, tintIndex);
            // Example: tint 0x80FF40 scales red by 128/255, about 0.50, so a base red of 0.60
            // becomes about 0.30; green stays as it is and blue scales by 64/255.
            if (tint != -1) {
                result[0] *= ((tint >> 16) & 0xFF) / 255.0f;
                result[1] *= ((tint >> 8) & 0xFF) / 255.0f;
                result[2] *= (tint & 0xFF) / 255.0f;
            }
        }

        result[0] = clamp01(result[0]);
        result[1] = clamp01(result[1]);
        result[2] = clamp01(result[2]);
        return result;
    }

    /**
     * Averages only the pixels with nonzero alpha in the first frame; for example, two opaque
     * pixels with red 200 and 100 give red 150/255, about 0.59.
     */
    private static float[] averageColor(TextureAtlasSprite sprite) {
        String key = sprite.func_94215_i();
        float[] cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        // White is returned and cached when the frame is absent or empty, when all its pixels are
        // transparent, or when reading it throws.
        float[] color = new float[]{1f, 1f, 1f};
        try {
            int[][] frames = sprite.func_147965_a(0);
            if (frames != null && frames.length > 0 && frames[0] != null && frames[0].length > 0) {
                long r = 0L;
                long g = 0L;
                long b = 0L;
                int n = 0;
                for (int argb : frames[0]) {
                    int a = (argb >> 24) & 0xFF;
                    if (a == 0) {
                        continue;
                    }
                    r += (argb >> 16) & 0xFF;
                    g += (argb >> 8) & 0xFF;
                    b += argb & 0xFF;
                    n++;
                }
                if (n > 0) {
                    color[0] = (float) r / n / 255.0f;
                    color[1] = (float) g / n / 255.0f;
                    color[2] = (float) b / n / 255.0f;
                }
            }
        } catch (Exception ignored) {
        }
        CACHE.put(key, color);
        return color;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
