// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one textured, tinted quad.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {

    /** Which atlas the quad's sprite lies on, and whether it is blended. */
    public enum Layer { TERRAIN, OPAQUE, TRANSLUCENT }

    protected TextureAtlasSprite sprite;
    /**
     * Fixed at 0.1 in this stub, whereas Minecraft starts each particle at a random size from 0.1
     * up to 0.2 (0.1 times a random 0.5 to 1, times 2).
     */
    protected float quadSize = 0.1F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    protected abstract Layer getLayer();

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    public float getQuadSize(float partialTicks) {
        return quadSize;
    }

    /** Hands the quad, facing the camera and turned by its roll, to the render state. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTicks) {
        Quaternionf rotation = new Quaternionf(camera.rotation());
        if (roll != 0.0F) {
            rotation.rotateZ(Mth.lerp(partialTicks, oRoll, roll));
        }
        Vec3 cameraPos = camera.position();
        extractRotatedQuad(state, rotation,
                (float) (Mth.lerp(partialTicks, xo, x) - cameraPos.x),
                (float) (Mth.lerp(partialTicks, yo, y) - cameraPos.y),
                (float) (Mth.lerp(partialTicks, zo, z) - cameraPos.z), partialTicks);
    }

    protected void extractRotatedQuad(QuadParticleRenderState state, Quaternionf rotation,
                                      float x, float y, float z, float partialTicks) {
        state.add(new QuadParticleRenderState.Quad(getLayer(), sprite, x, y, z, new Quaternionf(rotation),
                getQuadSize(partialTicks), rCol, gCol, bCol, alpha, getLightCoords(partialTicks)));
    }
}
