/*
 * Client-only particle that plays a given sprite array once. The constructor stores the frames and
 * scale, sets a tick limit of 5 and shows frame 0. Each func_189213_a call then advances the
 * counter, picks the matching frame, and calls func_187112_i once the limit is reached.
 */
package com.cytevia.particular.particles;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class EnderBubblePopParticle extends Particle {
    private final TextureAtlasSprite[] frames;

    public EnderBubblePopParticle(World world, double x, double y, double z,
                                  TextureAtlasSprite[] frames, float scale) {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        this.frames = frames;
        this.field_70544_f = scale;
        this.field_70547_e = 5;
        this.field_70545_g = 0f;
        this.field_187129_i = this.field_187130_j = this.field_187131_k = 0;
        // Guards frames[0]; with no frames the sprite is left unset.
        if (frames.length > 0) {
            this.func_187117_a(frames[0]);
        }
    }

    @Override
    public void func_189213_a() {
        this.field_187123_c = this.field_187126_f;
        this.field_187124_d = this.field_187127_g;
        this.field_187125_e = this.field_187128_h;

        // The check reads the counter before its increment. Starting from 0 with a limit of 5,
        // five ticks pass with frame indices 1 to 5, each capped at frames.length - 1. The sixth
        // tick ends the particle without changing the frame.
        if (this.field_70546_d++ >= this.field_70547_e) {
            this.func_187112_i();
            return;
        }

        // One animation frame per tick, holding the last frame if the age outruns the frames. An
        // empty frames array keeps the sprite unset.
        if (frames.length > 0) {
            int frameIndex = Math.min(frames.length - 1, this.field_70546_d);
            this.func_187117_a(frames[frameIndex]);
        }
    }

    @Override
    public int func_70537_b() {
        return 1;
    }
}
