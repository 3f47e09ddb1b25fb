/*
 * Replaces the per-call fluid effect routine of RiverWaterFluid with one that keeps a random
 * particle or sound and then, when the config allows, adds spray particles. The first branch picks
 * between a 1-in-10 particle roll and a 1-in-64 sound roll from the fluid state. Spray comes only
 * from states failing m_76170_ whose block below holds fluid tagged ANY_WATER, and two particles
 * are placed per call.
 */
package com.cytevia.particular.mixin.compat;

import com.cytevia.particular.Particles;
import com.cytevia.particular.ParticularConfig;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.fluids.RiverWaterFluid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(RiverWaterFluid.class)
public abstract class TFCWaterMixin extends WaterFluid {

    @Override
    public void m_213811_(Level level, BlockPos pos, FluidState state, RandomSource random) {
        if (state.m_76170_() || state.m_61143_(f_75947_)) {
            // Particle placed at the block corner plus an m_188500_ offset on each axis.
            if (random.m_188503_(10) == 0) {
                level.m_7106_(ParticleTypes.f_123768_, pos.m_123341_() + random.m_188500_(), pos.m_123342_() + random.m_188500_(), pos.m_123343_() + random.m_188500_(), 0.0, 0.0, 0.0);
            }
        } else if (random.m_188503_(64) == 0) {
            // Volume is m_188501_ scaled into a band above 0.75, so a roll of 0.4 gives 0.85;
            // pitch is that roll plus 0.5.
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, SoundEvents.f_12540_, SoundSource.BLOCKS, random.m_188501_() * 0.25F + 0.75F, random.m_188501_() + 0.5F, false);
        }

        // The particle and sound rolls above run regardless of this setting.
        if (!ParticularConfig.waterfallSpray()) return;

        // Spray only from flowing water that falls onto water below
        if (state.m_76170_() || !level.m_6425_(pos.m_7495_()).m_205070_(TFCTags.Fluids.ANY_WATER)) return;

        double x, y, z;
        // Two iterations, so every qualifying call adds two spray particles.
        for (int i = 0; i < 2; i++) {
            if (state.m_61143_(BlockStateProperties.f_61434_)) {
                x = pos.m_123341_();
                y = pos.m_123342_() + random.m_188500_();
                z = pos.m_123343_();

                // A coin flip picks which horizontal axis gets the m_188500_ offset; the other
                // gets m_216332_(0, 1).
                if (random.m_188499_()) {
                    x += random.m_188500_();
                    z += random.m_216332_(0, 1);
                } else {
                    x += random.m_216332_(0,1);
                    z += random.m_188500_();
                }

                level.m_7106_(Particles.WATERFALL_SPRAY(), x, y, z, 0,0,0);
            } else {
                x = pos.m_123341_() + random.m_188500_();
                // Height is scaled by m_76182_ of the state.
                y = pos.m_123342_() + random.m_188500_() * state.m_76182_();
                z = pos.m_123343_() + random.m_188500_();
                // Only the horizontal parts of the scaled m_76179_ vector become the particle
                // velocity; vertical speed stays 0.
                Vec3 vec3 = state.m_76179_(level, pos).m_82490_(0.075D);
                level.m_7106_(Particles.WATERFALL_SPRAY(), x, y, z, vec3.f_82479_,0,vec3.f_82481_);
            }
        }
    }
}
