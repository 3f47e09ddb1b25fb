// Stand-in for Minecraft's QuadParticleRenderState: records the quads the particles hand it, in
// camera-relative coordinates, for a run to read instead of drawing them.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Quaternionf;

public class QuadParticleRenderState {

    public record Quad(SingleQuadParticle.Layer layer, TextureAtlasSprite sprite, float x, float y, float z,
                       Quaternionf rotation, float size, float red, float green, float blue, float alpha,
                       int lightCoords) {
    }

    private final List<Quad> quads = new ArrayList<>();

    public void add(Quad quad) {
        quads.add(quad);
    }

    public List<Quad> quads() {
        return quads;
    }
}
