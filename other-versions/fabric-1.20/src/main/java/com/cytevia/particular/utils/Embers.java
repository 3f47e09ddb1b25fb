/*
 * Drives ember particles from the per-block animate tick. onAnimateTick filters on block type
 * first, then applies the config switch, the particle setting and a 32-block range. It scales the
 * configured amount and branches into the campfire, furnace or configured-block path. Each path
 * turns its fractional amount into a whole count with count, creates embers through spawn, and
 * configures each one with a stagger, gravity and lifetime. isEmberBlock keeps the parsed config
 * list in static fields and rebuilds them when the list object changes.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.Particles;
import com.cytevia.particular.ParticularConfig;
import com.cytevia.particular.particles.EmberParticle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2363;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3922;
import net.minecraft.class_4066;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_703;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Spawns embers above lit campfires, out of the front face of lit furnaces, and above any
 * block listed in the emberBlocks config (block ids or #tags).
 */
public class Embers {
    /**
     * Compared with the squared distance from field_1724 to the block centre, so the limit is 32
     * blocks.
     */
    private static final double RANGE_SQ = 32 * 32;

    private static final int CAMPFIRE_STAGGER = 40;
    private static final int FURNACE_STAGGER = 20;
    // Furnace sparks are pushed out of the front face and then fall.
    private static final float FURNACE_GRAVITY = 0.35f;

    /**
     * Parse cache kept by isEmberBlock; parsedFrom starts null, so the first call builds the block
     * set and tag list.
     */
    private static Set<class_2248> emberBlocks = Set.of();
    private static List<class_6862<class_2248>> emberTags = List.of();
    private static List<? extends String> parsedFrom;

    public static void onAnimateTick(class_1937 level, class_2338 pos, class_2680 state, class_5819 random) {
        class_2248 block = state.method_26204();
        boolean campfire = block instanceof class_3922;
        boolean furnace = block instanceof class_2363;
        // The instanceof tests run first, so the config list is consulted only for blocks that are
        // neither campfire nor furnace.
        if (!campfire && !furnace && !isEmberBlock(state)) return;
        if (!ParticularConfig.embers()) return;
        class_310 mc = class_310.method_1551();
        class_4066 status = mc.field_1690.method_42475().method_41753();
        if (status == class_4066.field_18199 || mc.field_1724 == null) return;
        if (mc.field_1724.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > RANGE_SQ) return;
        // The decreased particle setting halves the ember count.
        double amount = ParticularConfig.COMMON.emberAmount.get() * (status == class_4066.field_18198 ? 0.5 : 1.0);
        if (campfire) {
            if (!ParticularConfig.COMMON.campfireEmbers.get()) return;
            if (!state.method_11654(class_3922.field_17352)) return;
            boolean soul = block == class_2246.field_23860;
            boolean signal = state.method_11654(class_3922.field_17353);
            // The base is 3 plus a random int, scaled by amount; with the draw at 1, emberAmount 1
            // and the decreased setting, 4 × 0.5 = 2.0 gives exactly 2 embers.
            int count = count(random, (3 + random.method_43048(4)) * amount);
            for (int i = 0; i < count; i++) {
                // Embers start in the middle half of the block (0.25 to 0.75) and 0.4 to 0.6 up,
                // with horizontal speed from -0.01 to 0.01.
                EmberParticle ember = spawn(mc, pos.method_10263() + 0.25 + random.method_43058() * 0.5,
                        pos.method_10264() + 0.4 + random.method_43058() * 0.2,
                        pos.method_10260() + 0.25 + random.method_43058() * 0.5,
                        random.method_43058() * 0.02 - 0.01,
                        (0.03 + random.method_43058() * 0.04) * (signal ? 1.6 : 1.0),
                        random.method_43058() * 0.02 - 0.01);
                // A missing ember is skipped without ending the loop, so fewer than count may
                // appear.
                if (ember == null) continue;
                // Signal fires send their embers up faster and keep them alive twice as long.
                ember.configure(soul, random.method_43048(CAMPFIRE_STAGGER), 0f, (30 + random.method_43048(30)) * (signal ? 2 : 1));
            }
        } else if (!furnace) {
            blockEmbers(mc, level, pos, state, random, amount);
        } else {
            if (!ParticularConfig.COMMON.furnaceEmbers.get()) return;
            if (!state.method_11654(class_2363.field_11105)) return;
            class_2350 facing = state.method_11654(class_2363.field_11104);
            // side is derived from facing and is the axis along which the across offset, up to 0.3
            // either way, is applied.
            class_2350 side = facing.method_10170();
            int count = count(random, (1 + random.method_43048(3)) * amount);
            for (int i = 0; i < count; i++) {
                double across = random.method_43058() * 0.6 - 0.3;
                double push = 0.02 + random.method_43058() * 0.04;
                // Embers start 0.52 from the centre along facing, just outside the face. For a
                // facing whose x step is 1 and z step 0, x becomes pos x + 1.02, while z is pos z
                // + 0.5 shifted only by side's z step times across; push then carries the ember
                // outward.
                EmberParticle ember = spawn(mc,
                        pos.method_10263() + 0.5 + facing.method_10148() * 0.52 + side.method_10148() * across,
                        pos.method_10264() + 0.1 + random.method_43058() * 0.35,
                        pos.method_10260() + 0.5 + facing.method_10165() * 0.52 + side.method_10165() * across,
                        facing.method_10148() * push + random.method_43058() * 0.01 - 0.005,
                        0.03 + random.method_43058() * 0.05,
                        facing.method_10165() * push + random.method_43058() * 0.01 - 0.005);
                if (ember == null) continue;
                // Furnace embers get FURNACE_GRAVITY and a shorter lifetime than campfire embers:
                // 16 plus a random int, instead of 30 plus one.
                ember.configure(false, random.method_43048(FURNACE_STAGGER), FURNACE_GRAVITY, 16 + random.method_43048(16));
            }
        }
    }

    /** Embers rising from the top of a configured ember block's shape. */
    private static void blockEmbers(class_310 mc, class_1937 level, class_2338 pos, class_2680 state,
                                    class_5819 random, double amount) {
        // Blocks without a "lit" property always count as lit.
        if (isUnlit(state)) return;
        class_265 shape = state.method_26218(level, pos);
        // An empty shape counts as a full block with a top of 1.0; otherwise the shape's maximum
        // along field_11052 is used, so a shape topping out at 0.5 starts embers 0.45 to 0.65 up.
        double top = shape.method_1110() ? 1.0 : shape.method_1105(class_2350.class_2351.field_11052);
        int count = count(random, (3 + random.method_43048(4)) * amount);
        for (int i = 0; i < count; i++) {
            EmberParticle ember = spawn(mc, pos.method_10263() + 0.25 + random.method_43058() * 0.5,
                    pos.method_10264() + top - 0.05 + random.method_43058() * 0.2,
                    pos.method_10260() + 0.25 + random.method_43058() * 0.5,
                    random.method_43058() * 0.02 - 0.01,
                    0.03 + random.method_43058() * 0.04,
                    random.method_43058() * 0.02 - 0.01);
            if (ember == null) continue;
            ember.configure(false, random.method_43048(40), 0f, 30 + random.method_43048(30));
        }
    }

    /**
     * Only a boolean property named lit that holds false makes the block unlit; a lit property of
     * any other type is ignored.
     */
    private static boolean isUnlit(class_2680 state) {
        class_2769<?> lit = state.method_26204().method_9595().method_11663("lit");
        return lit instanceof class_2746 litProperty && !state.method_11654(litProperty);
    }

    private static boolean isEmberBlock(class_2680 state) {
        // The check below compares by reference, so a new list object triggers a rebuild even with
        // equal contents, while edits made inside the same list object are not picked up.
        List<? extends String> entries = ParticularConfig.COMMON.emberBlocks.get();
        // Re-parse only when the configured list changes.
        if (entries != parsedFrom) {
            Set<class_2248> blocks = new HashSet<>();
            List<class_6862<class_2248>> tags = new ArrayList<>();
            for (String entry : entries) {
                String trimmed = entry.trim();
                boolean tag = trimmed.startsWith("#");
                class_2960 id = class_2960.method_12829(tag ? trimmed.substring(1) : trimmed);
                // Entries that don't form a valid identifier are dropped; block ids with no
                // registry entry are dropped too, while tag ids are kept without checking.
                if (id == null) continue;
                if (tag) tags.add(class_6862.method_40092(class_7924.field_41254, id));
                else class_7923.field_41175.method_17966(id).ifPresent(blocks::add);
            }
            emberBlocks = blocks;
            emberTags = tags;
            parsedFrom = entries;
        }
        if (emberBlocks.contains(state.method_26204())) return true;
        for (class_6862<class_2248> tag : emberTags) {
            if (state.method_26164(tag)) return true;
        }
        return false;
    }

    private static int count(class_5819 random, double amount) {
        // Stochastic rounding: the whole part always spawns and the fraction is the chance of one
        // more, so 2.3 yields 2, or 3 on about 30% of calls, averaging 2.3.
        int whole = (int) amount;
        return whole + (random.method_43058() < amount - whole ? 1 : 0);
    }

    private static EmberParticle spawn(class_310 mc, double x, double y, double z,
                                       double velX, double velY, double velZ) {
        class_703 particle = mc.field_1713.method_3056(Particles.EMBER(), x, y, z, velX, velY, velZ);
        // Anything other than an EmberParticle, including null from the particle manager, comes
        // back as null.
        return particle instanceof EmberParticle ember ? ember : null;
    }
}
