package com.cytevia.particular.utils;

import com.cytevia.baguettelib.util.BlockColorUtil;
import com.cytevia.particular.Particles;
import com.cytevia.particular.ParticularConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FootstepDust {

    /**
     * Squared so it can be compared with distanceToSqr directly; this is 32 blocks.
     */
    private static final double RANGE_SQ = 32.0 * 32.0;

    /**
     * The per-tick scan lets a running entity emit one puff every 4 ticks. The entity id staggers
     * these ticks between entities.
     */
    private static final int RUN_INTERVAL = 4;

    private static final int SPRINT_DUST_INTERVAL = 2;

    /**
     * Horizontal movement per tick above which an entity that is not sprinting still counts as
     * running.
     */
    private static final double RUN_SPEED = 0.3;

    /**
     * Downward movement in one tick that counts as a landing in the tick scan.
     */
    private static final double LANDING_DROP = 0.35;

    /**
     * When the landing hook is on, drops above this are left to replaceLandingBurst so one fall is
     * not dusted twice.
     */
    private static final double SERVER_LANDING_DROP = 0.72;

    /**
     * Matched with exact float equality against the packet's max speed.
     */
    private static final float SERVER_LANDING_SPEED = 0.15f;

    /**
     * Each 12 server chips become one puff. For example, 60 chips give 5 puffs before clamping.
     */
    private static final int SERVER_CHIPS_PER_PUFF = 12;

    private static final int MAX_SERVER_LANDING_PUFFS = 16;

    private static final double LANDING_RING_RADIUS = 0.3;

    private static final int MIN_LANDING_PUFFS = 4;

    private static final int MAX_LANDING_PUFFS = 12;

    /**
     * Fraction of the gap to white added to each colour channel.
     */
    private static final double TINT_LIFT = 0.12;

    /**
     * The list instance that was last parsed. It starts null, so the first isDusty call always
     * parses.
     */
    private static List<? extends String> parsedFrom;

    private static Set<Block> dustyBlocks = Set.of();

    private static List<TagKey<Block>> dustyTags = List.of();

    public static void tick(ClientLevel level) {
        if (!ParticularConfig.footstepDust()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.isPaused()) return;
        ParticleStatus status = mc.options.particles().get();
        if (status == ParticleStatus.MINIMAL) return;

        boolean includeMobs = ParticularConfig.COMMON.footstepDustMobs.get();
        boolean hookSprint = ParticularConfig.COMMON.footstepDustReplaceSprint.get();
        boolean hookLanding = ParticularConfig.COMMON.footstepDustReplaceLanding.get();
        RandomSource random = level.getRandom();

        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (!living.onGround()) continue;
            if (!includeMobs && !(living instanceof Player)) continue;

            double dx = living.getX() - living.xo;
            double dz = living.getZ() - living.zo;
            // Positive when the entity moved down, since yo is last tick's Y.
            double drop = living.yo - living.getY();
            double speed = Math.sqrt(dx * dx + dz * dz);

            // Larger drops are left to replaceLandingBurst when that hook is enabled
            boolean landing = drop > LANDING_DROP && (!hookLanding || drop <= SERVER_LANDING_DROP);
            // Sprinting entities are skipped here when the sprint hook is on, because
            // replaceSprintParticle handles them. For example, id 7 on tick 5 gives 12 % 4 == 0,
            // so it emits.
            boolean running = !(hookSprint && living.isSprinting())
                    && (living.isSprinting() || speed > RUN_SPEED)
                    && (living.tickCount + living.getId()) % RUN_INTERVAL == 0;
            if (!landing && !running) continue;

            // On decreased particles, roughly half of the running puffs are dropped; landings are
            // always kept.
            if (status == ParticleStatus.DECREASED && !landing && random.nextBoolean()) continue;
            if (living.isSpectator() || living.isInvisible() || living.isInWater()) continue;
            if (living.distanceToSqr(mc.player) > RANGE_SQ) continue;

            BlockPos ground = dustyGround(level, living);
            if (ground == null) continue;
            double[] rgb = dustColour(level, ground);

            if (landing) {
                // Drop 0.5 gives 4 + 4 = 8 puffs, and drop 0.36 truncates 6.88 to 6. With the
                // landing hook on, drop is at most 0.72, so the count peaks at 9.
                int count = Mth.clamp((int) (MIN_LANDING_PUFFS + drop * 8.0), MIN_LANDING_PUFFS, MAX_LANDING_PUFFS);
                burst(mc, random, rgb, count, living.getX(), living.getY() + 0.05, living.getZ(), living.getBbWidth() * 0.4);
            } else {
                // The puff drifts backwards at 15% of the horizontal step, plus a jitter of ±0.01.
                spawn(mc, rgb, living.getX() + random.nextDouble() * 0.4 - 0.2, living.getY() + 0.05,
                        living.getZ() + random.nextDouble() * 0.4 - 0.2,
                        -dx * 0.15 + random.nextDouble() * 0.02 - 0.01,
                        0.02 + random.nextDouble() * 0.02,
                        -dz * 0.15 + random.nextDouble() * 0.02 - 0.01);
            }
        }
    }

    /**
     * Returns false to leave the original particle alone. Once the ground is dusty it returns true
     * even on ticks where nothing is spawned, which halves the dust rate.
     */
    public static boolean replaceSprintParticle(Entity entity) {
        if (!ParticularConfig.footstepDust() || !ParticularConfig.COMMON.footstepDustReplaceSprint.get()) return false;
        if (!(entity.level() instanceof ClientLevel level)) return false;
        if (!(entity instanceof Player) && !ParticularConfig.COMMON.footstepDustMobs.get()) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.particles().get() == ParticleStatus.MINIMAL) return false;
        if (entity.distanceToSqr(mc.player) > RANGE_SQ) return false;

        BlockPos ground = dustyGround(level, entity);
        if (ground == null) return false;

        if (entity.tickCount % SPRINT_DUST_INTERVAL != 0) return true;

        RandomSource random = level.getRandom();
        double[] rgb = dustColour(level, ground);
        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;
        spawn(mc, rgb,
                entity.getX() + (random.nextDouble() - 0.5) * entity.getBbWidth(), entity.getY() + 0.05,
                entity.getZ() + (random.nextDouble() - 0.5) * entity.getBbWidth(),
                -dx * 0.15 + random.nextDouble() * 0.02 - 0.01,
                0.02 + random.nextDouble() * 0.03,
                -dz * 0.15 + random.nextDouble() * 0.02 - 0.01);
        return true;
    }

    /**
     * Recognises a landing burst by its block-chip type, its exact speed, a positive count and an
     * equal spread on all three axes. Anything else returns false untouched.
     */
    public static boolean replaceLandingBurst(ClientboundLevelParticlesPacket packet) {
        if (!ParticularConfig.footstepDust() || !ParticularConfig.COMMON.footstepDustReplaceLanding.get()) return false;

        ParticleOptions particle = packet.getParticle();
        if (!(particle instanceof BlockParticleOption chips) || chips.getType() != ParticleTypes.BLOCK) return false;

        // Only block-chip bursts with the landing speed and an even spread on every axis are replaced
        if (packet.getCount() <= 0 || packet.getMaxSpeed() != SERVER_LANDING_SPEED) return false;
        if (packet.getXDist() != packet.getYDist() || packet.getXDist() != packet.getZDist()) return false;

        // Uses the chip's own block state, not the world block, so the burst is judged even if the
        // client's chunk differs.
        if (!isDusty(chips.getState())) return false;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.particles().get() == ParticleStatus.MINIMAL) return false;
        if (mc.player.distanceToSqr(packet.getX(), packet.getY(), packet.getZ()) > RANGE_SQ) return false;

        // Sampled 0.2 below the packet point; this position only affects the tint lookup.
        BlockPos ground = BlockPos.containing(packet.getX(), packet.getY() - 0.2, packet.getZ());
        double[] rgb = BlockColorUtil.getBlockTextureColor(chips.getState(), mc.level, ground);
        // A count of 100 gives 8 puffs, 20 gives 1 which is clamped up to 4, and 300 gives 25
        // which is clamped down to 16.
        int count = Mth.clamp(packet.getCount() / SERVER_CHIPS_PER_PUFF, MIN_LANDING_PUFFS, MAX_SERVER_LANDING_PUFFS);
        burst(mc, mc.level.getRandom(), rgb, count, packet.getX(), packet.getY() + 0.05, packet.getZ(), LANDING_RING_RADIUS);
        return true;
    }

    /**
     * Places each puff at a random angle on a circle of the given radius. It moves outward along
     * that same angle at 0.04 to 0.1 per tick, with a small upward lift.
     */
    private static void burst(Minecraft mc, RandomSource random, double[] rgb, int count, double x, double y, double z, double radius) {
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            double speed = 0.04 + random.nextDouble() * 0.06;
            spawn(mc, rgb, x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius,
                    Math.cos(angle) * speed, 0.01 + random.nextDouble() * 0.03, Math.sin(angle) * speed);
        }
    }

    /**
     * Tests the block the entity stands in first, then the block it stands on. It returns
     * whichever matched so the tint comes from that block, or null if neither is dusty.
     */
    private static BlockPos dustyGround(ClientLevel level, Entity entity) {
        BlockPos pos = entity.blockPosition();
        if (isDusty(level.getBlockState(pos))) return pos;
        pos = entity.getOnPos();
        return isDusty(level.getBlockState(pos)) ? pos : null;
    }

    private static void spawn(Minecraft mc, double[] rgb, double x, double y, double z, double dx, double dy, double dz) {
        SingleQuadParticle particle = (SingleQuadParticle) mc.particleEngine.createParticle(Particles.DUST_PUFF(), x, y, z, dx, dy, dz);
        // A null particle is skipped without colouring.
        if (particle == null) return;
        particle.setColor(lift(rgb[0]), lift(rgb[1]), lift(rgb[2]));
    }

    private static double[] dustColour(ClientLevel level, BlockPos pos) {
        return BlockColorUtil.getBlockTextureColor(level.getBlockState(pos), level, pos);
    }

    /**
     * A channel of 0.5 becomes 0.5 + 0.5 × 0.12 = 0.56, and 1.0 stays 1.0. Dark dust is brightened
     * slightly and never exceeds white.
     */
    private static float lift(double channel) {
        return (float) (channel + (1.0 - channel) * TINT_LIFT);
    }

    /**
     * Entries starting with # become block tags; other entries are looked up as block ids.
     * Unparseable ids and unknown block ids are dropped silently. Tags are kept whether or not any
     * block carries them.
     */
    private static boolean isDusty(BlockState state) {
        List<? extends String> entries = ParticularConfig.COMMON.footstepDustBlocks.get();
        // Re-parse only when the config list instance changes
        if (entries != parsedFrom) {
            Set<Block> blocks = new HashSet<>();
            List<TagKey<Block>> tags = new ArrayList<>();
            for (String entry : entries) {
                String trimmed = entry.trim();
                boolean tag = trimmed.startsWith("#");
                Identifier id = Identifier.tryParse(tag ? trimmed.substring(1) : trimmed);
                if (id == null) continue;
                if (tag) tags.add(TagKey.create(Registries.BLOCK, id));
                else BuiltInRegistries.BLOCK.getOptional(id).ifPresent(blocks::add);
            }
            // The new collections replace the old ones before parsedFrom is updated. A failed
            // parse therefore leaves parsedFrom unchanged, and parsing is retried on the next
            // call.
            dustyBlocks = blocks;
            dustyTags = tags;
            parsedFrom = entries;
        }
        // Exact block matches are checked first, then each tag in list order; an empty list
        // matches nothing.
        if (dustyBlocks.contains(state.getBlock())) return true;
        for (TagKey<Block> tag : dustyTags) {
            if (state.is(tag)) return true;
        }
        return false;
    }
}
