/*
 * Every non-null, non-arrow entry in the world's entity list goes through update, which keeps a
 * State per entity and calls doSplash only on the update where the entity passes from outside a
 * fluid into it. doSplash finds the fluid surface near the entity and then makes one of three
 * choices. Slow or short water entries get soft-entry bubbles and droplets, short lava entries get
 * nothing, and the rest spawn a WaterSplashEmitterParticle. State lives in a WeakHashMap, so the
 * velocity ring, fall total, previous fluid flags and cooldown carry over from one tick to the
 * next.
 */
package com.cytevia.particular.client;

import com.cytevia.particular.config.ParticularConfig;
import com.cytevia.particular.particles.CuboidParticle;
import com.cytevia.particular.particles.splashes.WaterSplashEmitterParticle;

import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Tracks entity vertical velocity history and fires a {@link WaterSplashEmitterParticle} at the
 * fluid surface when an entity enters water or lava. Soft water entries emit bubbles and small
 * droplets instead of a full splash.
 */
@SideOnly(Side.CLIENT)
public final class SplashTrigger {

    private static final double LARGE_SPLASH_MIN_FALL = 1.0D;
    private static final double LARGE_SPLASH_MIN_DOWN_SPEED = 0.35D;
    private static final int SURFACE_SCAN = 5;
    private static final int SPLASH_COOLDOWN = 10;

    private static final Random RANDOM = new Random();
    /**
     * Entries are created the first time update sees an entity, and since the map is weakly keyed
     * they can be dropped once nothing else holds the entity.
     */
    private static final WeakHashMap<Entity, State> STATE = new WeakHashMap<Entity, State>();

    private SplashTrigger() {
    }

    private static final class State {
        final double[] vel = new double[4];
        int velIdx = 0;
        double accumFall = 0.0D;
        boolean wasInWater = false;
        boolean wasInLava = false;
        int cooldown = 0;
    }

    public static void tick(World world) {
        if (!ParticularConfig.waterSplash && !ParticularConfig.lavaSplash) {
            return;
        }

        for (int i = 0; i < world.field_72996_f.size(); i++) {
            Entity e = world.field_72996_f.get(i);
            if (e == null || e instanceof EntityArrow) {
                continue;
            }
            update(world, e);
        }
    }

    private static void update(World world, Entity e) {
        State s = STATE.get(e);
        if (s == null) {
            s = new State();
            STATE.put(e, s);
        }
        // This is a ring of the last four magnitudes of field_70181_x. For example, readings -0.1,
        // -0.3, -0.5 and 0.0 leave {0.1, 0.3, 0.5, 0.0}, and doSplash then takes 0.5 as the
        // velocity.
        s.vel[s.velIdx % 4] = Math.abs(e.field_70181_x);
        s.velIdx = (s.velIdx + 1) % 4;
        // Negative readings add up into accumFall, a positive reading clears it, and a zero
        // reading leaves it unchanged.
        if (e.field_70181_x < 0.0D) {
            s.accumFall += Math.abs(e.field_70181_x);
        } else if (e.field_70181_x > 0.0D) {
            s.accumFall = 0.0D;
        }
        // The cooldown is decremented before the entry check, so a cooldown of 10 set on one
        // update blocks doSplash for the next nine updates and lets it through on the tenth.
        if (s.cooldown > 0) {
            s.cooldown--;
        }

        boolean inWater = e.func_70090_H();
        boolean inLava = e.func_180799_ab();

        // Lava is checked first, so if both flags flip in the same update and the lava call sets
        // the cooldown, the water call returns at once.
        if (ParticularConfig.lavaSplash && inLava && !s.wasInLava) {
            doSplash(world, e, s, true);
        }
        if (ParticularConfig.waterSplash && inWater && !s.wasInWater) {
            doSplash(world, e, s, false);
        }

        // These flags are stored after the checks so the next update can spot the transition. A
        // new State starts with both flags false, so an entity first seen already inside fluid can
        // splash straight away.
        s.wasInWater = inWater;
        s.wasInLava = inLava;
    }

    private static void doSplash(World world, Entity e, State s, boolean lava) {
        if (s.cooldown > 0) {
            return;
        }
        Material fluid = lava ? Material.field_151587_i : Material.field_151586_h;

        int feetX = MathHelper.func_76128_c(e.field_70165_t);
        int feetZ = MathHelper.func_76128_c(e.field_70161_v);
        int feetY = MathHelper.func_76128_c(e.field_70163_u);
        int topFluidY = Integer.MIN_VALUE;
        // Scan top-down for a fluid block with no fluid above it: that is the surface.
        for (int dy = SURFACE_SCAN; dy >= -SURFACE_SCAN; dy--) {
            // The first match from the top is the highest surface in range. With feetY 64 and
            // fluid from 60 to 63, the match comes at dy -1 and gives 63.
            BlockPos p = new BlockPos(feetX, feetY + dy, feetZ);
            if (world.func_180495_p(p).func_185904_a() == fluid
                    && world.func_180495_p(p.func_177984_a()).func_185904_a() != fluid) {
                topFluidY = feetY + dy;
                break;
            }
        }
        // With no surface within five blocks up or down, no particles appear and accumFall and the
        // cooldown are left untouched.
        if (topFluidY == Integer.MIN_VALUE) {
            return;
        }

        double surfaceY = topFluidY + (lava ? 1.0D : 0.9D);
        double velocityValue = Math.max(Math.max(s.vel[0], s.vel[1]), Math.max(s.vel[2], s.vel[3]));
        double fallDistance = e.field_70143_R > 0.0F ? e.field_70143_R : s.accumFall;
        double downwardSpeed = -e.field_70181_x;

        // Water needs at least 1.0 block of fall even when the config allows less, so a setting of
        // 0.0 still gives 1.0 while 2.5 gives 2.5.
        double minFall = Math.max(ParticularConfig.waterSplashMinFallDistance, LARGE_SPLASH_MIN_FALL);
        // The cooldown starts here as well, so shallow re-entries cannot fire again within the
        // next nine updates.
        if (!lava && (fallDistance < minFall || downwardSpeed < LARGE_SPLASH_MIN_DOWN_SPEED)) {
            if (ParticularConfig.waterSplashSoftEntryParticles) {
                softEntry(world, e, surfaceY, velocityValue);
            }
            s.accumFall = 0.0D;
            s.cooldown = SPLASH_COOLDOWN;
            return;
        }
        // Lava uses the config value with no 1.0 floor and no speed check, and it sets no cooldown
        // when it skips.
        if (lava && fallDistance < ParticularConfig.waterSplashMinFallDistance) {
            s.accumFall = 0.0D;
            return;
        }

        s.accumFall = 0.0D;
        s.cooldown = SPLASH_COOLDOWN;
        WaterSplashEmitterParticle.spawn(world, e.field_70165_t, surfaceY, e.field_70161_v,
                e.field_70130_N, (float) velocityValue, lava);
    }

    private static void softEntry(World world, Entity e, double surfaceY, double speed) {
        float width = e.field_70130_N;
        // A width of 0.6 gives radius 0.3 and max(4, 7) = 7 particles; a very narrow entity still
        // gets 4 particles at radius 0.25.
        double radius = Math.max(0.25D, width * 0.5D);
        int count = Math.max(4, (int) (width * 12.0F));
        for (int i = 0; i < count; i++) {
            double xOff = RANDOM.nextGaussian() * radius;
            double zOff = RANDOM.nextGaussian() * radius;
            double x = e.field_70165_t + xOff;
            double y = surfaceY + RANDOM.nextDouble() * 0.08D;
            double z = e.field_70161_v + zOff;
            if (RANDOM.nextBoolean()) {
                world.func_175688_a(EnumParticleTypes.WATER_BUBBLE, x, y - 0.08D, z,
                        xOff * 0.04D, 0.02D + RANDOM.nextDouble() * 0.03D, zOff * 0.04D);
            } else {
                // Speed is never negative here and is capped at 0.25, so the upward droplet speed
                // stays between 0.02 and 0.04.
                double dropletSpeed = 0.02D + Math.min(speed, 0.25D) * 0.08D;
                if (ParticularConfig.cuboidSplashDroplets) {
                    CuboidParticle.spawnWhiteSplash(world, x,
                            y + 0.02D, z,
                            xOff * 0.02D, dropletSpeed, zOff * 0.02D);
                } else {
                    world.func_175688_a(EnumParticleTypes.WATER_SPLASH, x, y + 0.02D, z,
                            xOff * 0.02D, dropletSpeed, zOff * 0.02D);
                }
            }
        }
    }
}
