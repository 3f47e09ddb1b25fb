// Stand-in for Minecraft's Block: a block type with one state, its map colour, shape, tint and tags.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {

    /** How the stand-in game treats a block: solid blocks collide, fluids fill, plants and air do neither. */
    public enum Shape { AIR, SOLID, PLANT, FLUID }

    private final int colour;
    private final Shape shape;
    private final int tint;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    /**
     * @param colour the ARGB colour of the block's texture
     * @param tint the RGB tint the block's texture is drawn with, or -1 for none
     */
    public Block(int colour, Shape shape, int tint, Set<TagKey<Block>> tags) {
        this.colour = colour;
        this.shape = shape;
        this.tint = tint;
        this.tags = tags;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public int colour() {
        return colour;
    }

    public Shape shape() {
        return shape;
    }

    public int tint() {
        return tint;
    }

    public Set<TagKey<Block>> tags() {
        return tags;
    }
}
