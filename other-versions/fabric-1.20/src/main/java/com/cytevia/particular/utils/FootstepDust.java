/*
 * Spawns tinted dust puffs at the feet of entities that stand on blocks listed in the
 * footstep-dust config. tick scans every entity in the level and, for each, picks either a landing
 * burst sized by how far it dropped or a single running puff. replaceSprintParticle and
 * replaceLandingBurst take over other particle paths and return true when they did. All three
 * share dustyGround to find a qualifying block, dustColour to tint from that block's cached
 * average texture colour, and spawn or burst to emit particles. isDusty rebuilds its shared block
 * set and tag list whenever the config list object changes.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.Particles;
import com.cytevia.particular.ParticularConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2675;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4066;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_6862;
import net.minecraft.class_703;
import net.minecraft.class_7764;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class FootstepDust {

    /**
     * 32 squared, compared directly with the values of method_5858 and method_5649 so no square
     * root is taken.
     */
    private static final double RANGE_SQ = 32.0 * 32.0;
    /**
     * A running puff is only allowed when (field_6012 + method_5628()) % 4 == 0; entities with
     * different method_5628() values fall on different ticks.
     */
    private static final int RUN_INTERVAL = 4;
    private static final int SPRINT_DUST_INTERVAL = 2;
    /**
     * Horizontal movement per tick, taken from the change since field_6014/field_5969, above which
     * an entity counts as running even when method_5624() is false.
     */
    private static final double RUN_SPEED = 0.3;
    /**
     * drop is field_6036 minus the current Y. Drops from 0.35 up to 0.72 are always handled in
     * tick; above 0.72 they are left to replaceLandingBurst only when the landing hook is on.
     */
    private static final double LANDING_DROP = 0.35;
    private static final double SERVER_LANDING_DROP = 0.72;
    /**
     * Matched with != against the packet's float, so only packets carrying exactly this value are
     * treated as landing bursts.
     */
    private static final float SERVER_LANDING_SPEED = 0.15F;
    /**
     * Server puff count is chip count / 12, clamped to 4..16; for example 96 chips give 8 puffs.
     */
    private static final int SERVER_CHIPS_PER_PUFF = 12;
    private static final int MAX_SERVER_LANDING_PUFFS = 16;
    private static final double LANDING_RING_RADIUS = 0.3;
    private static final int MIN_LANDING_PUFFS = 4;
    /**
     * Client landing puffs are clamp((int)(4 + drop * 8), 4, 12); a drop of 0.5 gives 8.
     */
    private static final int MAX_LANDING_PUFFS = 12;
    private static final double TINT_LIFT = 0.12;

    private static Set<class_2248> dustyBlocks = Set.of();
    private static List<class_6862<class_2248>> dustyTags = List.of();
    /**
     * List object the cached sets were built from; it starts null, so the first isDusty call
     * always parses.
     */
    private static List<? extends String> parsedFrom;

    public static void tick(class_638 level) {
        if (!ParticularConfig.footstepDust()) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1493()) return;

        class_4066 status = mc.field_1690.method_42475().method_41753();
        // Status field_18199 turns the effect off entirely; field_18198 further down drops about
        // half of the running puffs.
        if (status == class_4066.field_18199) return;
        boolean mobs = ParticularConfig.COMMON.footstepDustMobs.get();
        boolean sprintHook = ParticularConfig.COMMON.footstepDustReplaceSprint.get();
        boolean landingHook = ParticularConfig.COMMON.footstepDustReplaceLanding.get();
        class_5819 random = level.field_9229;

        for (class_1297 entity : level.method_18112()) {
            if (!(entity instanceof class_1309 livingEntity)) continue;
            // Only entities passing method_24828 count; players always, other entities only when
            // footstepDustMobs is on.
            if (!livingEntity.method_24828() || (!mobs && !(livingEntity instanceof class_1657))) continue;

            double moveX = livingEntity.method_23317() - livingEntity.field_6014;
            double moveZ = livingEntity.method_23321() - livingEntity.field_5969;
            double drop = livingEntity.field_6036 - livingEntity.method_23318();
            double speed = Math.sqrt(moveX * moveX + moveZ * moveZ);

            // Big drops are left to the server's landing burst when that hook is enabled.
            boolean landed = drop > LANDING_DROP && !(landingHook && drop > SERVER_LANDING_DROP);
            // Sprinting entities are skipped here when the sprint hook is on, since
            // replaceSprintParticle handles them; otherwise sprinting or speed above 0.3
            // qualifies, gated to one tick in RUN_INTERVAL.
            boolean running = !(sprintHook && livingEntity.method_5624())
                    && (livingEntity.method_5624() || speed > RUN_SPEED)
                    && (livingEntity.field_6012 + livingEntity.method_5628()) % RUN_INTERVAL == 0;
            if (!landed && !running) continue;

            // The method_43056 coin flip thins running puffs only; landings are never dropped by
            // this setting.
            if (status == class_4066.field_18198 && !landed && random.method_43056()) continue;
            if (livingEntity.method_7325() || livingEntity.method_5767() || livingEntity.method_5799()) continue;
            if (livingEntity.method_5858(mc.field_1724) > RANGE_SQ) continue;

            // null means neither the block at method_24515 nor the one at method_23312 is dusty.
            class_2338 pos = dustyGround(level, livingEntity);
            if (pos == null) continue;

            double[] colour = dustColour(mc, level.method_8320(pos));
            if (landed) {
                // The landing ring sits 0.05 above the feet with a radius of 0.4 times
                // method_17681.
                int puffs = class_3532.method_15340((int) (MIN_LANDING_PUFFS + drop * 8.0), MIN_LANDING_PUFFS, MAX_LANDING_PUFFS);
                burst(mc, random, colour, puffs, livingEntity.method_23317(), livingEntity.method_23318() + 0.05,
                        livingEntity.method_23321(), livingEntity.method_17681() * 0.4);
            } else {
                // One puff within ±0.2 of the entity, kicked back against its movement at 15% of
                // it plus ±0.01 jitter and a 0.02–0.04 upward drift.
                spawn(mc, colour,
                        livingEntity.method_23317() + random.method_43058() * 0.4 - 0.2,
                        livingEntity.method_23318() + 0.05,
                        livingEntity.method_23321() + random.method_43058() * 0.4 - 0.2,
                        -moveX * 0.15 + random.method_43058() * 0.02 - 0.01,
                        0.02 + random.method_43058() * 0.02,
                        -moveZ * 0.15 + random.method_43058() * 0.02 - 0.01);
            }
        }
    }

    /**
     * Replaces the vanilla sprint particle with dust: the cloud stays small and
     * close to the feet, so it reads as a subtle trail rather than the landing burst.
     */
    public static boolean replaceSprintParticle(class_1297 entity) {
        // Every early false leaves the caller's own particle in place.
        if (!ParticularConfig.footstepDust() || !ParticularConfig.COMMON.footstepDustReplaceSprint.get()) {
            return false;
        }
        if (!(entity.method_37908() instanceof class_638 level)) return false;
        if (!(entity instanceof class_1657) && !ParticularConfig.COMMON.footstepDustMobs.get()) return false;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.method_42475().method_41753() == class_4066.field_18199) return false;
        if (entity.method_5858(mc.field_1724) > RANGE_SQ) return false;

        class_2338 pos = dustyGround(level, entity);
        if (pos == null) return false;

        // true is still returned on ticks where field_6012 is odd and no puff spawns, so dust
        // appears every second tick while the replaced particle stays replaced every tick.
        if (entity.field_6012 % SPRINT_DUST_INTERVAL == 0) {
            class_5819 random = level.field_9229;
            double moveX = entity.method_23317() - entity.field_6014;
            double moveZ = entity.method_23321() - entity.field_5969;
            // Puffs spread across the entity's full method_17681 width rather than the fixed ±0.2
            // used in tick.
            spawn(mc, dustColour(mc, level.method_8320(pos)),
                    entity.method_23317() + (random.method_43058() - 0.5) * entity.method_17681(),
                    entity.method_23318() + 0.05,
                    entity.method_23321() + (random.method_43058() - 0.5) * entity.method_17681(),
                    -moveX * 0.15 + random.method_43058() * 0.02 - 0.01,
                    0.02 + random.method_43058() * 0.03,
                    -moveZ * 0.15 + random.method_43058() * 0.02 - 0.01);
        }
        return true;
    }

    /**
     * Replaces a server block-chip landing burst with a ring of dust puffs at the feet.
     * Returning `true` cancels the vanilla burst.
     */
    public static boolean replaceLandingBurst(class_2675 packet) {
        if (!ParticularConfig.footstepDust() || !ParticularConfig.COMMON.footstepDustReplaceLanding.get()) {
            return false;
        }
        // Only packets whose particle is a class_2388 of type field_11217 qualify.
        if (!(packet.method_11551() instanceof class_2388 chips)
                || chips.method_10295() != class_2398.field_11217) return false;
        // The count must be positive and the speed exactly SERVER_LANDING_SPEED.
        if (packet.method_11545() <= 0 || packet.method_11543() != SERVER_LANDING_SPEED) return false;
        // The three values method_11548, method_11549 and method_11550 must all be equal,
        // otherwise the packet is not taken as a landing burst.
        if (packet.method_11548() != packet.method_11549() || packet.method_11548() != packet.method_11550()) return false;
        // The block state comes from the packet itself, so no dustyGround lookup is needed.
        if (!isDusty(chips.method_10278())) return false;

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null
                || mc.field_1690.method_42475().method_41753() == class_4066.field_18199) {
            return false;
        }
        if (mc.field_1724.method_5649(packet.method_11544(), packet.method_11547(), packet.method_11546()) > RANGE_SQ) return false;

        double[] colour = dustColour(mc, chips.method_10278());
        // For example 30 chips give 2, clamped up to 4; 300 give 25, clamped down to 16.
        int puffs = class_3532.method_15340(packet.method_11545() / SERVER_CHIPS_PER_PUFF, MIN_LANDING_PUFFS, MAX_SERVER_LANDING_PUFFS);
        burst(mc, mc.field_1687.field_9229, colour, puffs, packet.method_11544(), packet.method_11547() + 0.05,
                packet.method_11546(), LANDING_RING_RADIUS);
        return true;
    }

    /**
     * Each puff gets one random angle, used both to place it on the ring and to push it outward at
     * 0.04–0.1, with a 0.01–0.04 upward drift.
     */
    private static void burst(class_310 mc, class_5819 random, double[] colour, int puffs, double x, double y, double z, double radius) {
        for (int i = 0; i < puffs; i++) {
            // Full turn (2π) as a double, so angles cover the whole circle.
            double angle = random.method_43058() * 6.2831854820251465;
            double speed = 0.04 + random.method_43058() * 0.06;
            spawn(mc, colour, x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius,
                    Math.cos(angle) * speed, 0.01 + random.method_43058() * 0.03, Math.sin(angle) * speed);
        }
    }

    /**
     * The block at method_24515 is tried first, then the one at method_23312; null when neither is
     * dusty.
     */
    private static class_2338 dustyGround(class_638 level, class_1297 entity) {
        class_2338 pos = entity.method_24515();
        if (isDusty(level.method_8320(pos))) return pos;
        pos = entity.method_23312();
        if (isDusty(level.method_8320(pos))) return pos;
        return null;
    }

    private static void spawn(class_310 mc, double[] colour, double x, double y, double z, double velX, double velY, double velZ) {
        // method_3056 can yield null, in which case no tint is applied.
        class_703 particle = mc.field_1713.method_3056(Particles.DUST_PUFF(), x, y, z, velX, velY, velZ);
        if (particle == null) return;
        particle.method_3084(
                lift(colour[0]),
                lift(colour[1]),
                lift(colour[2]));
    }

    /**
     * The colour is computed once per method_45816 key from element 0 of field_40540 and reused
     * from TextureCache afterwards; channels 0–2 of the returned array are read by spawn.
     */
    private static double[] dustColour(class_310 mc, class_2680 state) {
        class_7764 contents = mc.method_1541().method_3351().method_3339(state).method_45851();
        TextureCache.Data data = TextureCache.INST.computeIfAbsent(
                contents.method_45816(),
                identifier -> new TextureCache.Data(LeafColorUtil.averageColor(contents.field_40540[0])));
        return data.getColor();
    }

    /**
     * Pulls each channel a little towards white, so the dust reads slightly
     * lighter than the block it comes from.
     */
    private static float lift(double channel) {
        // channel + (1 - channel) * 0.12: 0.5 becomes 0.56, 0 becomes 0.12, 1 stays 1.
        return (float) (channel + (1.0 - channel) * TINT_LIFT);
    }

    /**
     * Entries starting with "#" become tags and the rest block ids; ids method_12829 rejects are
     * skipped, unknown block ids are dropped by ifPresent, and duplicates collapse in the HashSet.
     */
    private static boolean isDusty(class_2680 state) {
        List<? extends String> entries = ParticularConfig.COMMON.footstepDustBlocks.get();
        // Reference comparison: the cache is rebuilt only when the config hands back a different
        // list object.
        if (entries != parsedFrom) {
            Set<class_2248> blocks = new HashSet<>();
            List<class_6862<class_2248>> tags = new ArrayList<>();
            for (String entry : entries) {
                String trimmed = entry.trim();
                boolean tag = trimmed.startsWith("#");
                class_2960 id = class_2960.method_12829(tag ? trimmed.substring(1) : trimmed);
                if (id == null) continue;
                if (tag) {
                    tags.add(class_6862.method_40092(class_7924.field_41254, id));
                } else {
                    class_7923.field_41175.method_17966(id).ifPresent(blocks::add);
                }
            }
            // Fresh collections replace the old ones instead of being mutated in place.
            dustyBlocks = blocks;
            dustyTags = tags;
            parsedFrom = entries;
        }

        if (dustyBlocks.contains(state.method_26204())) return true;
        for (class_6862<class_2248> tag : dustyTags) {
            if (state.method_26164(tag)) return true;
        }
        return false;
    }
}
