package com.cytevia.particular.client;

import com.cytevia.particular.config.ParticularConfig;
import com.cytevia.particular.particles.EnderBubbleParticle;

import java.util.Random;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.tileentity.TileEntityEnderChest;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Every client tick it sweeps the loaded {@link TileEntityChest} and
 * {@link TileEntityEnderChest} entries, finds ones with viewers (open) and, if water is within
 * reach above them, adds a few bubbles.
 */
@SideOnly(Side.CLIENT)
public final class ChestBubbleTracker {

    private static final Random RANDOM = new Random();
    /** Bubbles spawned per open chest per tick. */
    private static final int BUBBLES_PER_TICK = 2;
    /**
     * How many blocks above the chest are checked for water.
     */
    private static final int WATER_SCAN_UP = 16;

    private ChestBubbleTracker() {
    }

    public static void tick(World world) {
        if (!ParticularConfig.chestBubbles) {
            return;
        }
        // Walked by index, and null entries are skipped.
        for (int i = 0; i < world.field_147482_g.size(); i++) {
            TileEntity te = world.field_147482_g.get(i);
            if (te == null) {
                continue;
            }
            int viewers;
            boolean ender;
            if (te instanceof TileEntityChest) {
                viewers = ((TileEntityChest) te).field_145987_o;
                ender = false;
            } else if (te instanceof TileEntityEnderChest) {
                viewers = ((TileEntityEnderChest) te).field_145973_j;
                ender = true;
            } else {
                continue;
            }
            // A count of zero means nobody has the chest open.
            if (viewers <= 0) {
                continue;
            }
            BlockPos pos = te.func_174877_v();
            int waterY = findWaterColumnBottom(world, pos);
            if (waterY < 0) {
                continue;
            }
            emitBubbles(world, pos, waterY, ender);
        }
    }

    /**
     * Walk up to {@link #WATER_SCAN_UP} blocks above the chest looking for any water block;
     * return the Y to spawn bubbles at, or {@code -1} if no water is within reach.
     */
    private static int findWaterColumnBottom(World world, BlockPos pos) {
        // The scan starts one block above, so the chest's own block is never tested.
        for (int dy = 1; dy <= WATER_SCAN_UP; dy++) {
            BlockPos p = pos.func_177981_b(dy);
            // The walk stops at the first block that fails the loaded check and reports no water.
            if (!world.func_175667_e(p)) {
                return -1;
            }
            if (world.func_180495_p(p).func_185904_a() == Material.field_151586_h) {
                // The lowest water block within reach is returned, so bubbles start at the bottom
                // of the water.
                return p.func_177956_o();
            }
        }
        return -1;
    }

    private static void emitBubbles(World world, BlockPos pos, int waterY, boolean ender) {
        TextureAtlasSprite sprite = ParticleSprites.enderBubble();
        for (int i = 0; i < BUBBLES_PER_TICK; i++) {
            // X and z stay within the middle half of the block, 0.25 up to 0.75; y is at most half
            // a block above the water base.
            double x = pos.func_177958_n() + 0.25 + RANDOM.nextDouble() * 0.5;
            double y = waterY + RANDOM.nextDouble() * 0.5;
            double z = pos.func_177952_p() + 0.25 + RANDOM.nextDouble() * 0.5;
            // Ender chests get the custom bubble with no velocity, while regular chests get the
            // vanilla bubble rising at 0.02.
            if (ender) {
                Minecraft.func_71410_x().field_71452_i.func_78873_a(
                        new EnderBubbleParticle(
                                world, x, y, z, 0.0, 0.0, 0.0, sprite));
            } else {
                world.func_175688_a(EnumParticleTypes.WATER_BUBBLE, x, y, z, 0.0, 0.02, 0.0);
            }
        }
    }

    /**
     * Placeholder gated on the soul sand bubbles toggle in {@link ParticularConfig}; does
     * nothing.
     */
    static void soulSandStub() {
        if (!ParticularConfig.soulSandBubbles) {
            return;
        }
        // intentional no-op
    }
}
