// Stand-in for Minecraft's ModelManager: hands out the block models.
package net.minecraft.client.resources.model;

public class ModelManager {
    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }
}
