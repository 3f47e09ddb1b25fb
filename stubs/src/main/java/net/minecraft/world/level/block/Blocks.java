// Stand-in for Minecraft's Blocks: the few vanilla blocks the stand-in levels are built from.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block.Shape;

/**
 * Holds only ten of Minecraft's many blocks, each with a single state.
 */
public final class Blocks {
    public static final Block AIR = register("air", 0x00000000, Shape.AIR, -1);
    public static final Block STONE = register("stone", 0xFF7F7F7F, Shape.SOLID, -1);
    public static final Block GRASS_BLOCK = register("grass_block", 0xFF5F9F3F, Shape.SOLID, -1);
    public static final Block SAND = register("sand", 0xFFDBCFA3, Shape.SOLID, -1, BlockTags.SAND);
    public static final Block RED_SAND = register("red_sand", 0xFFBE6621, Shape.SOLID, -1, BlockTags.SAND);
    public static final Block GRAVEL = register("gravel", 0xFF857F7E, Shape.SOLID, -1);
    public static final Block SHORT_GRASS = register("short_grass", 0xFF9A9A9A, Shape.PLANT, 0x91BD59, BlockTags.SWORD_EFFICIENT);
    public static final Block DEAD_BUSH = register("dead_bush", 0xFF6B4A25, Shape.PLANT, -1, BlockTags.SWORD_EFFICIENT);
    public static final Block WHEAT = register("wheat", 0xFFB5A33F, Shape.PLANT, -1, BlockTags.SWORD_EFFICIENT, BlockTags.CROPS);
    public static final Block WATER = register("water", 0xFF3F76E4, Shape.FLUID, -1);

    private Blocks() {
    }

    @SafeVarargs
    private static Block register(String name, int colour, Shape shape, int tint, TagKey<Block>... tags) {
        // Tags are fixed here when the block is built, unlike Minecraft, where block tags are
        // bound from data packs as they load.
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name),
                new Block(colour, shape, tint, Set.of(tags)));
    }
}
