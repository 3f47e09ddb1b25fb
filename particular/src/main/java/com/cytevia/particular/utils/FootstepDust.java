/*
 * Spawns tinted dust-puff particles where living entities run or land on blocks listed in the
 * footstep-dust config, each puff coloured from the ground block's texture. tick scans the
 * rendered entities for running steps and small landings, while replaceSprintParticle and
 * replaceLandingBurst let hooks swap vanilla sprint particles and server landing-chip packets for
 * the same puffs. All three paths share the config-driven isDusty cache, the 32-block range around
 * the local player, and the spawn and burst helpers. Nothing spawns when footstep dust is disabled
 * or particles are set to minimal.
 */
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
     * A 32-block range, squared so it can be compared with distanceToSqr without taking a square
     * root.
     */
    private static final double RANGE_SQ = 32.0 * 32.0;

    /**
     * Running puffs fire once every 4 ticks per entity, and adding the entity id staggers which
     * tick that is.
     */
    private static final int RUN_INTERVAL = 4;

    private static final int SPRINT_DUST_INTERVAL = 2;

    /**
     * Horizontal blocks per tick above which an entity that is not sprinting still counts as
     * running.
     */
    private static final double RUN_SPEED = 0.3;

    /**
     * Downward blocks per tick needed to count as a landing; drops above SERVER_LANDING_DROP go to
     * the server burst instead when the landing hook is on.
     */
    private static final double LANDING_DROP = 0.35;

    private static final double SERVER_LANDING_DROP = 0.72;

    /**
     * A server packet must carry exactly this xMaxSpeed to be taken as a landing burst.
     */
    private static final float SERVER_LANDING_SPEED = 0.15F;

    /**
     * Server chip count divided into puffs, e.g. 100 chips / 12 = 8 puffs.
     */
    private static final int SERVER_CHIPS_PER_PUFF = 12;

    private static final int MAX_SERVER_LANDING_PUFFS = 16;

    private static final double LANDING_RING_RADIUS = 0.3;

    private static final int MIN_LANDING_PUFFS = 4;

    private static final int MAX_LANDING_PUFFS = 12;

    /**
     * Fraction by which each colour channel is moved towards white; see lift.
     */
    private static final double TINT_LIFT = 0.12;

    /**
     * The config list instance last parsed; it starts null, so the first isDusty call parses.
     */
    private static List<? extends String> parsedFrom;

    private static Set<Block> dustyBlocks = Set.of();

    private static List<TagKey<Block>> dustyTags = List.of();

    public static void tick(ClientLevel level) {
        if (!ParticularConfig.footstepDust()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.isPaused()) {
            return;
        }
        ParticleStatus status = mc.options.particles().get();
        if (status == ParticleStatus.MINIMAL) {
            return;
        }
        boolean mobs = ParticularConfig.COMMON.footstepDustMobs.get();
        boolean sprintHook = ParticularConfig.COMMON.footstepDustReplaceSprint.get();
        boolean landingHook = ParticularConfig.COMMON.footstepDustReplaceLanding.get();
        RandomSource random = level.getRandom();

        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living) || !living.onGround()) {
                continue;
            }
            if (!mobs && !(living instanceof Player)) {
                continue;
            }

            double moveX = living.getX() - living.xo;
            double moveZ = living.getZ() - living.zo;
            // Positive when the entity moved down since the previous tick.
            double drop = living.yo - living.getY();
            double speed = Math.sqrt(moveX * moveX + moveZ * moveZ);
            // Large drops are left to the server landing packet when that hook is enabled
            boolean landed = drop > LANDING_DROP
                    && !(landingHook && drop > SERVER_LANDING_DROP);
            // Sprinting is left to the sprint particle hook when that is enabled
            boolean running = (!sprintHook || !living.isSprinting())
                    && (living.isSprinting() || speed > RUN_SPEED)
                    && (living.tickCount + living.getId()) % RUN_INTERVAL == 0;
            // With the landing hook on, a 0.5 drop is handled here as a landing, while a 1.0 drop
            // is skipped and left to the server packet.
            if (!landed && !running) {
                continue;
            }
            // On decreased particles, about half of the running puffs are skipped, but landings
            // are always kept.
            if (status == ParticleStatus.DECREASED && !landed && random.nextBoolean()) {
                continue;
            }
            if (living.isSpectator() || living.isInvisible() || living.isInWater()) {
                continue;
            }
            if (living.distanceToSqr(mc.player) > RANGE_SQ) {
                continue;
            }

            BlockPos pos = dustyGround(level, living);
            if (pos == null) {
                continue;
            }
            double[] colour = dustColour(level, pos);

            if (landed) {
                // Drop 0.5 gives 4 + 4 = 8 puffs; drop 1.2 gives 13, which is clamped to 12.
                int puffs = Mth.clamp((int) (MIN_LANDING_PUFFS + drop * 8), MIN_LANDING_PUFFS, MAX_LANDING_PUFFS);
                burst(mc, random, colour, puffs, living.getX(), living.getY() + 0.05, living.getZ(),
                        living.getBbWidth() * 0.4);
            } else {
                // The puff is jittered ±0.2 around the feet, and its velocity is 15% of the
                // movement reversed, so dust trails behind the entity.
                spawn(mc, colour,
                        living.getX() + random.nextDouble() * 0.4 - 0.2,
                        living.getY() + 0.05,
                        living.getZ() + random.nextDouble() * 0.4 - 0.2,
                        -moveX * 0.15 + random.nextDouble() * 0.02 - 0.01,
                        0.02 + random.nextDouble() * 0.02,
                        -moveZ * 0.15 + random.nextDouble() * 0.02 - 0.01);
            }
        }
    }

    /**
     * Returns true whenever an entity within range stands on dusty ground, even on odd ticks when
     * nothing spawns, so dust appears every second tick while the sprint particle is reported as
     * replaced every tick.
     */
    public static boolean replaceSprintParticle(Entity entity) {
        if (!ParticularConfig.footstepDust() || !ParticularConfig.COMMON.footstepDustReplaceSprint.get()) {
            return false;
        }
        if (!(entity.level() instanceof ClientLevel level)) {
            return false;
        }
        if (!(entity instanceof Player) && !ParticularConfig.COMMON.footstepDustMobs.get()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.particles().get() == ParticleStatus.MINIMAL) {
            return false;
        }
        if (entity.distanceToSqr(mc.player) > RANGE_SQ) {
            return false;
        }
        BlockPos pos = dustyGround(level, entity);
        if (pos == null) {
            return false;
        }
        if (entity.tickCount % SPRINT_DUST_INTERVAL == 0) {
            RandomSource random = level.getRandom();
            double moveX = entity.getX() - entity.xo;
            double moveZ = entity.getZ() - entity.zo;
            spawn(mc, dustColour(level, pos),
                    entity.getX() + (random.nextDouble() - 0.5) * entity.getBbWidth(),
                    entity.getY() + 0.05,
                    entity.getZ() + (random.nextDouble() - 0.5) * entity.getBbWidth(),
                    -moveX * 0.15 + random.nextDouble() * 0.02 - 0.01,
                    0.02 + random.nextDouble() * 0.03,
                    -moveZ * 0.15 + random.nextDouble() * 0.02 - 0.01);
        }
        return true;
    }

    public static boolean replaceLandingBurst(ClientboundLevelParticlesPacket packet) {
        if (!ParticularConfig.footstepDust() || !ParticularConfig.COMMON.footstepDustReplaceLanding.get()) {
            return false;
        }
        // Only vanilla BLOCK chip particles can be landing bursts; other particle types are left
        // untouched.
        if (!(packet.particle() instanceof BlockParticleOption chips) || chips.getType() != ParticleTypes.BLOCK) {
            return false;
        }
        // Landing bursts are recognised by their fixed speed and uniform spread
        if (packet.count() <= 0 || packet.xMaxSpeed() != SERVER_LANDING_SPEED) {
            return false;
        }
        // The spread must be equal on all three axes, and the float speed is compared exactly, so
        // near-matching packets are not replaced.
        if (packet.xDist() != packet.yDist() || packet.xDist() != packet.zDist()) {
            return false;
        }
        if (!isDusty(chips.getState())) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.particles().get() == ParticleStatus.MINIMAL) {
            return false;
        }
        if (mc.player.distanceToSqr(packet.x(), packet.y(), packet.z()) > RANGE_SQ) {
            return false;
        }
        // The colour is sampled 0.2 below the packet origin, so it comes from the block under the
        // landing point.
        BlockPos below = BlockPos.containing(packet.x(), packet.y() - 0.2, packet.z());
        double[] colour = BlockColorUtil.getBlockTextureColor(chips.getState(), mc.level, below);
        // E.g. 100 chips give 8 puffs, 30 chips give 2, which rises to the minimum of 4, and 300
        // chips give 25, which is capped at 16.
        int puffs = Mth.clamp(packet.count() / SERVER_CHIPS_PER_PUFF, MIN_LANDING_PUFFS, MAX_SERVER_LANDING_PUFFS);
        burst(mc, mc.level.getRandom(), colour, puffs,
                packet.x(), packet.y() + 0.05, packet.z(), LANDING_RING_RADIUS);
        return true;
    }

    /**
     * Spreads the puffs on a ring at random angles, each pushed outward at 0.04–0.10 and upward at
     * 0.01–0.04.
     */
    private static void burst(Minecraft mc, RandomSource random, double[] colour, int puffs,
                              double x, double y, double z, double radius) {
        for (int i = 0; i < puffs; i++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            double speed = 0.04 + random.nextDouble() * 0.06;
            spawn(mc, colour,
                    x + Math.cos(angle) * radius,
                    y,
                    z + Math.sin(angle) * radius,
                    Math.cos(angle) * speed,
                    0.01 + random.nextDouble() * 0.03,
                    Math.sin(angle) * speed);
        }
    }

    /**
     * The block at the entity's own position is checked before the block beneath its feet; null
     * means neither is dusty.
     */
    private static BlockPos dustyGround(ClientLevel level, Entity entity) {
        BlockPos pos = entity.blockPosition();
        if (isDusty(level.getBlockState(pos))) {
            return pos;
        }
        pos = entity.getOnPos();
        return isDusty(level.getBlockState(pos)) ? pos : null;
    }

    private static void spawn(Minecraft mc, double[] colour,
                              double x, double y, double z, double velX, double velY, double velZ) {
        // The cast requires the DUST_PUFF factory to build a SingleQuadParticle; when no particle
        // is created, nothing is tinted.
        SingleQuadParticle particle = (SingleQuadParticle) mc.particleEngine.createParticle(
                Particles.DUST_PUFF(), x, y, z, velX, velY, velZ);
        if (particle == null) {
            return;
        }
        particle.setColor(lift(colour[0]), lift(colour[1]), lift(colour[2]));
    }

    private static double[] dustColour(ClientLevel level, BlockPos pos) {
        return BlockColorUtil.getBlockTextureColor(level.getBlockState(pos), level, pos);
    }

    /**
     * E.g. channel 0.5 becomes 0.5 + 0.5 × 0.12 = 0.56, 0 becomes 0.12, and 1 stays 1.
     */
    private static float lift(double channel) {
        return (float) (channel + (1.0 - channel) * TINT_LIFT);
    }

    /**
     * Matches a state against the configured block ids and "#"-prefixed tags, with the block set
     * checked before the tags.
     */
    private static boolean isDusty(BlockState state) {
        List<? extends String> entries = ParticularConfig.COMMON.footstepDustBlocks.get();
        // Re-parse the configured blocks and tags only when the config list changes
        if (entries != parsedFrom) {
            Set<Block> blocks = new HashSet<>();
            List<TagKey<Block>> tags = new ArrayList<>();
            for (String entry : entries) {
                String trimmed = entry.trim();
                boolean tag = trimmed.startsWith("#");
                // A leading "#" marks a tag; entries that don't parse as identifiers are skipped.
                Identifier id = Identifier.tryParse(tag ? trimmed.substring(1) : trimmed);
                if (id == null) {
                    continue;
                }
                if (tag) {
                    tags.add(TagKey.create(Registries.BLOCK, id));
                } else {
                    // Ids that name no registered block are dropped silently.
                    BuiltInRegistries.BLOCK.getOptional(id).ifPresent(blocks::add);
                }
            }
            // The new sets replace the old ones only once parsing is complete, and the cache is
            // keyed on list identity, not on its contents.
            dustyBlocks = blocks;
            dustyTags = tags;
            parsedFrom = entries;
        }
        if (dustyBlocks.contains(state.getBlock())) {
            return true;
        }
        for (TagKey<Block> tag : dustyTags) {
            if (state.is(tag)) {
                return true;
            }
        }
        return false;
    }
}
