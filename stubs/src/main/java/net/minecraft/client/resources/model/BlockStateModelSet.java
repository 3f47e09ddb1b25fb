// Stand-in for Minecraft's block state models: no textures ship with the stand-in, so each block's
// particle sprite is drawn here from its colour, a full square for solid blocks and a cross with
// transparent corners for plants.
package net.minecraft.client.resources.model;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private static final int SIZE = 16;

    private final Map<Block, Material> particleMaterials = new HashMap<>();

    public Material getParticleMaterial(BlockState state) {
        return particleMaterials.computeIfAbsent(state.getBlock(), BlockStateModelSet::draw);
    }

    private static Material draw(Block block) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        boolean plant = block.shape() == Block.Shape.PLANT;
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                boolean onCross = Math.abs(x - y) <= 1 || Math.abs(x + y - (SIZE - 1)) <= 1;
                image.setRGB(x, y, !plant || onCross ? block.colour() : 0);
            }
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return new Material(new TextureAtlasSprite(Identifier.fromNamespaceAndPath(id.namespace(), "block/" + id.path()), image));
    }
}
