/*
 * Decides whether and how a falling-leaf particle appears under a leaf block on the client.
 * trySpawn applies a random chance and a clearance check, then classifies the block into a
 * LeafType from its variant property or registry path. It picks a random sprite for that type from
 * ParticleSprites, colours it with LeafColorUtil and hands the particle to AmbientSpawner.
 * isLeafBlock and idOf supply the block test and the registry id that trySpawn takes as inputs.
 */
package com.cytevia.particular.client;

import com.cytevia.particular.config.ParticularConfig;
import com.cytevia.particular.particles.leaves.ConiferLeafParticle;
import com.cytevia.particular.particles.leaves.LeafParticle;
import com.cytevia.particular.particles.leaves.SpinningLeafParticle;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLeaves;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class LeafSpawner {

    private static final Random RANDOM = new Random();

    private enum LeafType {
        OAK,
        BIRCH,
        SPRUCE,
        JUNGLE,
        ACACIA,
        DARK_OAK,
        MANGROVE
    }

    private LeafSpawner() {
    }

    /**
     * A BlockLeaves subclass always counts; otherwise the registry path must contain "leaves" or
     * "leaf", and a null id means the block does not count.
     */
    static boolean isLeafBlock(Block block, ResourceLocation id) {
        if (block instanceof BlockLeaves) {
            return true;
        }
        if (id == null) {
            return false;
        }
        String path = id.func_110623_a();
        return path.contains("leaves") || path.contains("leaf");
    }

    static void trySpawn(World world, BlockPos pos, IBlockState state, Block block, ResourceLocation id) {
        // Spawns with a chance of 1 in the configured value; for example, 40 passes when
        // nextInt(40) is 0, and values of zero or below are raised to 1 so that every call passes
        // this check.
        if (RANDOM.nextInt(Math.max(1, ParticularConfig.fallingLeavesSpawnChance)) != 0) {
            return;
        }
        BlockPos below = pos.func_177977_b();
        // No leaf drops from a block whose neighbour below has a solid upper face.
        if (world.func_180495_p(below).isSideSolid(world, below, EnumFacing.UP)) {
            return;
        }

        LeafType type = resolveType(state, block, id);
        TextureAtlasSprite[] sprites = spritesFor(type);
        // The sprite arrays stay null until ParticleSprites has handled a stitch, so nothing
        // spawns before then.
        if (sprites == null || sprites.length == 0) {
            return;
        }

        float[] color = LeafColorUtil.getLeafColor(world, pos, state);
        // The particle starts inside the block's footprint, 0.02 to 0.98 across in x and z, just
        // below the block's bottom face.
        double x = pos.func_177958_n() + 0.02 + RANDOM.nextDouble() * 0.96;
        double y = pos.func_177956_o() - 0.05;
        double z = pos.func_177952_p() + 0.02 + RANDOM.nextDouble() * 0.96;

        TextureAtlasSprite sprite = sprites[RANDOM.nextInt(sprites.length)];
        AmbientSpawner.add(create(type, world, x, y, z, color, sprite));
    }

    /**
     * Spruce gets the conifer particle, birch and acacia get the spinning one, and every other
     * type, including DARK_OAK, gets the plain leaf particle.
     */
    private static LeafParticle create(LeafType type, World world, double x, double y, double z, float[] c,
                                      TextureAtlasSprite sprite) {
        if (type == LeafType.SPRUCE) {
            return new ConiferLeafParticle(world, x, y, z, c[0], c[1], c[2], sprite);
        }
        if (type == LeafType.BIRCH || type == LeafType.ACACIA) {
            return new SpinningLeafParticle(world, x, y, z, c[0], c[1], c[2], sprite);
        }
        return new LeafParticle(world, x, y, z, c[0], c[1], c[2], sprite);
    }

    /**
     * DARK_OAK and OAK both fall through to the oak sprites.
     */
    private static TextureAtlasSprite[] spritesFor(LeafType type) {
        if (type == LeafType.BIRCH) {
            return ParticleSprites.birchLeaf();
        }
        if (type == LeafType.SPRUCE) {
            return ParticleSprites.spruceLeaf();
        }
        if (type == LeafType.JUNGLE) {
            return ParticleSprites.jungleLeaf();
        }
        if (type == LeafType.ACACIA) {
            return ParticleSprites.acaciaLeaf();
        }
        if (type == LeafType.MANGROVE) {
            return ParticleSprites.mangroveLeaf();
        }
        return ParticleSprites.oakLeaf();
    }

    /**
     * The variant result wins for BlockLeaves. Other blocks, or a BlockLeaves with no "variant"
     * property, are classified by registry path using the first matching substring in this order,
     * so "spruce_birch_leaves" becomes SPRUCE. MANGROVE can only come from this path check.
     */
    private static LeafType resolveType(IBlockState state, Block block, ResourceLocation id) {
        if (block instanceof BlockLeaves) {
            LeafType byVariant = fromVariant(state);
            if (byVariant != null) {
                return byVariant;
            }
        }

        String path = id != null ? id.func_110623_a() : "";
        if (path.contains("spruce") || path.contains("pine") || path.contains("fir") || path.contains("conifer")) {
            return LeafType.SPRUCE;
        }
        if (path.contains("birch")) {
            return LeafType.BIRCH;
        }
        if (path.contains("jungle")) {
            return LeafType.JUNGLE;
        }
        if (path.contains("acacia")) {
            return LeafType.ACACIA;
        }
        if (path.contains("dark_oak")) {
            return LeafType.DARK_OAK;
        }
        if (path.contains("mangrove")) {
            return LeafType.MANGROVE;
        }
        return LeafType.OAK;
    }

    /**
     * Only the first property named "variant" is read. Its lowercased value picks the type and any
     * unmatched value gives OAK, while null means there is no such property.
     */
    private static LeafType fromVariant(IBlockState state) {
        for (IProperty<?> prop : state.func_177227_a()) {
            if (!"variant".equals(prop.func_177701_a())) {
                continue;
            }
            String variant = state.func_177229_b(prop).toString().toLowerCase();
            if (variant.contains("spruce")) {
                return LeafType.SPRUCE;
            }
            if (variant.contains("birch")) {
                return LeafType.BIRCH;
            }
            if (variant.contains("jungle")) {
                return LeafType.JUNGLE;
            }
            if (variant.contains("acacia")) {
                return LeafType.ACACIA;
            }
            if (variant.contains("dark_oak")) {
                return LeafType.DARK_OAK;
            }
            return LeafType.OAK;
        }
        return null;
    }

    static ResourceLocation idOf(Block block) {
        return ForgeRegistries.BLOCKS.getKey(block);
    }
}
