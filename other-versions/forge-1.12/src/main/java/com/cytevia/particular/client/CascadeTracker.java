package com.cytevia.particular.client;

import com.cytevia.particular.config.ParticularConfig;
import com.cytevia.particular.particles.CascadeParticle;
import com.cytevia.particular.particles.WaterfallSprayParticle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.BlockLiquid;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Tracks waterfall cascades near the player. Once per 10 client ticks we walk a 25x17x25
 * box around the player, find water source blocks with flowing water above, a source below and
 * at least one horizontal source neighbour, and promote them to "cascade" status. Each tick,
 * every cascade that still qualifies spawns a few particles around it.
 *
 * <p>Validation drops a cascade when its chunk is unloaded or it no longer qualifies.
 *
 * <p>The strength value is the count of horizontal neighbours that are water sources (1..4),
 * used to scale the particle count and size.
 */
@SideOnly(Side.CLIENT)
public final class CascadeTracker {

    /** Scan interval in ticks; scan box is 25x17x25. */
    private static final int RESCAN_INTERVAL = 10;
    /**
     * Radius 12 and 8 give a 25x17x25 box, which is 10625 positions per scan.
     */
    private static final int SCAN_RADIUS_XZ = 12;
    private static final int SCAN_RADIUS_Y = 8;

    /** Hard cap on how many distinct cascades we track at once. Bounds the per-tick cost. */
    private static final int MAX_TRACKED = 256;

    private static final Random RANDOM = new Random();

    /** key = BlockPos (immutable for use as a map key), value = strength. */
    private static final Map<BlockPos, Integer> CASCADES = new HashMap<>();
    /**
     * Starting at 0 makes the first enabled tick scan at once.
     */
    private static int rescanTimer = 0;

    private CascadeTracker() {
    }

    public static void tick(World world) {
        if (!ParticularConfig.cascades) {
            // Clearing on disable means re-enabling starts from an empty set instead of stale
            // positions.
            if (!CASCADES.isEmpty()) {
                CASCADES.clear();
            }
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) {
            return;
        }
        BlockPos playerPos = new BlockPos(
                mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u,
                mc.field_71439_g.field_70161_v);

        // The scan runs before validation, so new cascades emit on the same tick they are found.
        if (--rescanTimer <= 0) {
            rescanTimer = RESCAN_INTERVAL;
            rescan(world, playerPos);
        }
        renderAndValidate(world);
    }

    private static void rescan(World world, BlockPos center) {
        int cx = center.func_177958_n();
        int cy = center.func_177956_o();
        int cz = center.func_177952_p();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -SCAN_RADIUS_XZ; dx <= SCAN_RADIUS_XZ; dx++) {
            for (int dz = -SCAN_RADIUS_XZ; dz <= SCAN_RADIUS_XZ; dz++) {
                for (int dy = -SCAN_RADIUS_Y; dy <= SCAN_RADIUS_Y; dy++) {
                    pos.func_181079_c(cx + dx, cy + dy, cz + dz);
                    if (!world.func_175667_e(pos)) {
                        continue;
                    }
                    int strength = cascadeStrength(world, pos);
                    // Past the cap, put is skipped even for keys already tracked, so their stored
                    // strength stays as it was until entries drop out.
                    if (strength > 0 && CASCADES.size() < MAX_TRACKED) {
                        // A copy is stored because the mutable position is changed again by the
                        // next iteration.
                        CASCADES.put(pos.func_185334_h(), strength);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 if {@code pos} isn't a cascade source, otherwise the count of horizontal
     * neighbours that are also water sources (1..4).
     */
    private static int cascadeStrength(World world, BlockPos pos) {
        if (!isSource(world, pos)) {
            return 0;
        }
        // The block above may be a source or flowing water, since any water with a level passes;
        // the block below must be a source.
        if (!isFlowingWater(world, pos.func_177984_a()) || !isSource(world, pos.func_177977_b())) {
            return 0;
        }

        int strength = 0;
        if (isSource(world, pos.func_177978_c())) strength++;
        if (isSource(world, pos.func_177974_f())) strength++;
        if (isSource(world, pos.func_177968_d())) strength++;
        if (isSource(world, pos.func_177976_e())) strength++;

        if (strength == 0) {
            return 0;
        }

        // No cascade when none of the four horizontal neighbours of the block above is air.
        BlockPos up = pos.func_177984_a();
        boolean encased = !world.func_175623_d(up.func_177978_c())
                && !world.func_175623_d(up.func_177974_f())
                && !world.func_175623_d(up.func_177968_d())
                && !world.func_175623_d(up.func_177976_e());

        return encased ? 0 : strength;
    }

    /** Whether this state is made of water. */
    private static boolean isWater(IBlockState state) {
        return state.func_185904_a() == Material.field_151586_h;
    }

    private static boolean isSource(World world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        if (!isWater(state)) return false;
        Integer level = tryLevel(state);
        // Level 0 marks a source block.
        return level != null && level == 0;
    }

    private static boolean isFlowingWater(World world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        if (!isWater(state)) return false;
        Integer level = tryLevel(state);
        // Sources pass too, because only the presence of a level is checked.
        return level != null;
    }

    /**
     * Safe extractor for the {@code LEVEL} property. Returns null when the state doesn't have
     * that property.
     */
    private static Integer tryLevel(IBlockState state) {
        try {
            return state.func_177229_b(BlockLiquid.field_176367_b);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** Spawns particles for every tracked cascade and drops the ones that no longer qualify. */
    private static void renderAndValidate(World world) {
        // An explicit iterator is used so entries can be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<BlockPos, Integer>> it = CASCADES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Integer> entry = it.next();
            BlockPos pos = entry.getKey();
            // Every tracked entry is fully rechecked each tick; the 256 cap bounds this cost.
            if (!world.func_175667_e(pos) || cascadeStrength(world, pos) == 0) {
                it.remove();
                continue;
            }
            spawnCascade(world, pos, entry.getValue());
        }
    }

    /**
     * Spawns {@code 2 + strength} cascade particles around the source, preferring a side that
     * has a neighbouring water source.
     */
    private static void spawnCascade(World world, BlockPos pos, int strength) {
        float height = 1.0F;
        // Strength 1..4 gives 3..6 particles.
        int particles = 2 + strength;

        for (int i = 0; i < particles; i++) {
            double x = pos.func_177958_n();
            // Y falls within the block above the source, from +1 up to +2.
            double y = pos.func_177956_o() + RANDOM.nextDouble() * height + 1.0;
            double z = pos.func_177952_p();

            // Pick a random side; fall back to the west side, then to a random block edge.
            int side = RANDOM.nextInt(4);
            if (side == 0 && isSource(world, pos.func_177978_c())) {
                x += RANDOM.nextDouble();
                // This range is -0.25 up to 0.125 on z, so the particle sits around the north
                // face.
                z += 0.5 + (RANDOM.nextDouble() * 0.25 - 0.5) * 1.5;
            } else if (side == 1 && isSource(world, pos.func_177974_f())) {
                // This range is 0.875 up to 1.25 on x, so the particle sits just past the east
                // face.
                x += 0.5 + (0.25 + RANDOM.nextDouble() * 0.25) * 1.5;
                z += RANDOM.nextDouble();
            } else if (side == 2 && isSource(world, pos.func_177968_d())) {
                x += RANDOM.nextDouble();
                z += 0.5 + (0.25 + RANDOM.nextDouble() * 0.25) * 1.5;
            } else if (isSource(world, pos.func_177976_e())) {
                x += 0.5 + (RANDOM.nextDouble() * 0.25 - 0.5) * 1.5;
                z += RANDOM.nextDouble();
            } else {
                // With no source on the chosen or west side, the particle is placed on a random
                // edge of the block at offset 0 or 1.
                if (RANDOM.nextBoolean()) {
                    x += RANDOM.nextDouble();
                    z += RANDOM.nextInt(2);
                } else {
                    x += RANDOM.nextInt(2);
                    z += RANDOM.nextDouble();
                }
            }

            // Strengths 1..3 clamp to 0.75 and only 4 reaches 1.0, so the scale passed on is 0.875
            // or 1.0.
            float size = Math.max(0.75F, strength / 4.0F * height);
            CascadeParticle.spawn(world, x, y, z, 1.0F - (1.0F - size) / 2.0F);
            // Also pop a spray droplet on roughly one in twelve iterations.
            if (ParticularConfig.waterfallSpray && RANDOM.nextInt(12) == 0) {
                WaterfallSprayParticle.spawn(world, x, y, z);
            }
        }
    }

    /** Drop all tracked cascades. */
    public static void clear() {
        CASCADES.clear();
    }

    /** Convenience for callers that don't want to import {@link MathHelper}. */
    static int floor(double v) {
        return MathHelper.func_76128_c(v);
    }
}
