/*
 * Each call works out how many ripple tries to make, then samples that many random columns around
 * the viewing entity. Any sample whose looked-up position fails the height, biome or block-below
 * test is dropped. The try count starts at 100 times strength squared and is then cut by two
 * client settings, so it is an upper bound: rejected samples are not retried. Each sample that
 * passes becomes a WaterRippleParticle built with the shared ripple sprite array and is passed to
 * AmbientSpawner.add.
 */
package com.cytevia.particular.client;

import com.cytevia.particular.config.ParticularConfig;
import com.cytevia.particular.particles.WaterRippleParticle;

import java.util.Random;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Spawns water ripple particles on rained-on water surfaces around the viewing entity.
 * Runs once per client tick; the amount scales with rain strength and particle settings.
 */
@SideOnly(Side.CLIENT)
public final class RainRippleSpawner {

    private static final Random RANDOM = new Random();

    private RainRippleSpawner() {
    }

    public static void tick(World world) {
        if (!ParticularConfig.rainRipples) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        Entity viewer = mc.func_175606_aa();
        if (viewer == null || mc.func_147113_T()) {
            return;
        }
        TextureAtlasSprite[] ripple = ParticleSprites.waterRipple();
        // Every particle is built with this sprite array, so nothing spawns until it holds at
        // least one sprite.
        if (ripple == null || ripple.length == 0) {
            return;
        }

        float strength = world.func_72867_j(1.0F);
        if (!mc.field_71474_y.field_74347_j) {
            // Halving strength quarters the count, because strength is squared below: 1.0 gives
            // 100 tries, and halved to 0.5 it gives 25.
            strength /= 2.0F;
        }
        if (strength == 0.0F) {
            return;
        }
        int count = (int) (100.0F * strength * strength);
        // Setting value 1 halves the count by a shift, so 25 becomes 12; value 2 spawns nothing;
        // any other value keeps the full count.
        if (mc.field_71474_y.field_74362_aa == 1) {
            count >>= 1;
        } else if (mc.field_71474_y.field_74362_aa == 2) {
            return;
        }

        BlockPos center = new BlockPos(viewer);
        for (int i = 0; i < count; i++) {
            // Each horizontal offset is the difference of two draws in 0..9, so it spans -9..9 and
            // small offsets near the viewer come up most often.
            BlockPos top = world.func_175725_q(center.func_177982_a(
                    RANDOM.nextInt(10) - RANDOM.nextInt(10),
                    0,
                    RANDOM.nextInt(10) - RANDOM.nextInt(10)));
            // Only positions within 10 blocks above or below the viewer's block are kept, with
            // both ends included.
            if (top.func_177956_o() > center.func_177956_o() + 10
                    || top.func_177956_o() < center.func_177956_o() - 10) {
                continue;
            }

            Biome biome = world.func_180494_b(top);
            if (!biome.func_76738_d() || biome.func_180626_a(top) < 0.15F) {
                continue;
            }
            BlockPos below = top.func_177977_b();
            if (world.func_180495_p(below).func_185904_a() != Material.field_151586_h) {
                continue;
            }

            AmbientSpawner.add(new WaterRippleParticle(world,
                    below.func_177958_n() + RANDOM.nextDouble(),
                    below.func_177956_o() + 0.9D,
                    below.func_177952_p() + RANDOM.nextDouble(),
                    ripple));
        }
    }
}
