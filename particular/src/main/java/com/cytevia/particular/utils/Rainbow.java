package com.cytevia.particular.utils;

import com.cytevia.particular.ParticularConfig;
import com.cytevia.particular.platform.Services;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

/**
 * A client-side rainbow that can form when rain stops, opposite the sun.
 *
 * <p>The bow is modelled as a set of concentric rings around the anti-solar direction and re-projected onto a sphere around the camera every frame, with vertices near and below the horizon faded out.
 *
 * <p>Without shaders it draws translucent vertex-coloured bands, with a dark band between the two bows and a white glow inside the primary one. Under a shader pack it uses an additive pipeline and draws only the spectrum bands.
 */
public class Rainbow {

    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath("particular", "textures/misc/white.png");

    private static final RenderPipeline PIPELINE = pipeline("pipeline/rainbow", BlendFunction.TRANSLUCENT);
    private static final RenderPipeline SHADER_PIPELINE = pipeline("pipeline/rainbow_shader", BlendFunction.ADDITIVE);

    /**
     * This scratch memory is shared by each frame's BufferBuilder, so a frame's mesh must be built
     * and closed before the next build.
     */
    private static final ByteBufferBuilder BYTES = new ByteBufferBuilder(65536);

    private static GpuBuffer vertexBuffer;
    private static int pendingIndices;

    static {
        // Both pipelines are registered with Iris once, when the class loads.
        if (Services.PLATFORM.isModLoaded("iris")) {
            IrisCompat.assignSkyPipeline(PIPELINE);
            IrisCompat.assignSkyPipeline(SHADER_PIPELINE);
        }
    }

    private static RenderPipeline pipeline(String location, BlendFunction blendFunction) {
        return RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("particular", location))
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withColorTargetState(new ColorTargetState(blendFunction))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .build();
    }

    // Client-side state, no save data.
    private static boolean wasRaining;
    private static int duration;
    private static int ticksLeft;
    private static Vec3 origin = Vec3.ZERO;
    // Direction of the bow's axis, pointing away from the sun.
    private static float axisX;
    private static float axisY;
    // Resolved once per frame in prepare().
    private static boolean additive;
    private static AbstractTexture texture;

    // Rain level above which it counts as raining.
    private static final float RAIN_THRESHOLD = 0.5F;
    // Fade-in and fade-out lengths, in ticks.
    private static final int FADE_IN_TICKS = 200;
    private static final int FADE_OUT_TICKS = 400;

    private static final float MAX_SUN_ELEVATION = (float) Math.toRadians(20.0);
    // Lowest sun elevation, about two degrees below the horizon, at which a bow can form.
    private static final float DAWN_ELEVATION = (float) Math.toRadians(-2.0);
    // Sun elevation at which the bow reaches full strength.
    private static final float DAY_ELEVATION = (float) Math.toRadians(6.0);

    // Degrees from the anti-solar point.
    private static final float PRIMARY_INNER = 37.0F;
    private static final float PRIMARY_OUTER = 44.0F;
    private static final float SECONDARY_INNER = 50.0F;
    private static final float SECONDARY_OUTER = 57.0F;

    // The glow inside the primary bow spans from here to the primary's inner edge.
    private static final float GLOW_START = 18.0F;
    // The glow fades out just past the primary's inner edge, ending here.
    private static final float GLOW_END = 38.5F;

    private static final int PRIMARY_RINGS = 16;
    private static final int SECONDARY_RINGS = 12;
    private static final int GLOW_RINGS = 6;
    // Strengths of the secondary bow, the inner glow and the dark band, relative to the primary bow.
    private static final float SECONDARY_RATIO = 0.35F;
    private static final float GLOW_RATIO = 0.22F;
    private static final float DARK_RATIO = 0.18F;
    // Lifts every band towards white in the non-additive pass.
    private static final float LUMINOSITY = 0.2F;
    // Brightness of the whole bow in the additive pass.
    private static final float SHADER_INTENSITY = 0.7F;
    // Vertices fade out from slightly above the horizon down to HORIZON_DEPTH below it, relative to the sphere radius.
    private static final float HORIZON_FADE = 0.12F;
    private static final float HORIZON_DEPTH = 0.10F;

    // The bow is laid out at ANCHOR_DISTANCE and drawn on a sphere of RENDER_RADIUS around the camera.
    private static final float ANCHOR_DISTANCE = 1800.0F;
    private static final float RENDER_RADIUS = 100.0F;

    // Chords per full ring.
    private static final int SEGMENTS = 96;

    // Spectrum from violet to red, with the position of each colour stop.
    private static final float[] SPECTRUM_STOPS = {0.00F, 0.18F, 0.36F, 0.52F, 0.68F, 0.84F, 1.00F};
    private static final float[][] SPECTRUM = {
        {0.50F, 0.20F, 0.85F}, {0.25F, 0.35F, 0.95F}, {0.20F, 0.70F, 0.95F},
        {0.25F, 0.90F, 0.35F}, {1.00F, 0.95F, 0.25F}, {1.00F, 0.55F, 0.15F},
        {0.95F, 0.18F, 0.15F}
    };

    private static final float[] WHITE = {1.0F, 1.0F, 1.0F};
    private static final float[] BLACK = {0.0F, 0.0F, 0.0F};

    /**
     * There is one extra entry so segment i + 1 exists for the last segment. Its angle is 2π,
     * which closes the ring on the first sample.
     */
    private static final float[] SEGMENT_COS = new float[SEGMENTS + 1];
    private static final float[] SEGMENT_SIN = new float[SEGMENTS + 1];

    static {
        for (int i = 0; i <= SEGMENTS; i++) {
            SEGMENT_COS[i] = Mth.cos(i * Mth.TWO_PI / SEGMENTS);
            SEGMENT_SIN[i] = Mth.sin(i * Mth.TWO_PI / SEGMENTS);
        }
    }

    /** Runs once per client tick. */
    public static void tick(ClientLevel level) {
        Minecraft minecraft = Minecraft.getInstance();
        // While paused, the timer and rain tracking stay frozen.
        if (minecraft.player == null || minecraft.isPaused()) return;

        if (!ParticularConfig.rainbows()) {
            // Drop any bow while rainbows are turned off.
            ticksLeft = 0;
            wasRaining = false;
            return;
        }

        // A partial tick of 1 reads the rain level as of the current tick.
        boolean raining = level.getRainLevel(1.0F) > RAIN_THRESHOLD;

        // A bow may form, by chance, as rain stops where the player stands.
        if (wasRaining && !raining && rainedHere(level, minecraft.player.blockPosition())
            && level.getRandom().nextDouble() < ParticularConfig.COMMON.rainbowChance.get()) {
            place(level, minecraft);
        }
        // This is updated after the check so the next tick compares against the previous state.
        wasRaining = raining;

        if (ticksLeft > 0) ticksLeft--;
    }

    /** Clears any bow. */
    public static void clear() {
        ticksLeft = 0;
        wasRaining = false;
    }

    private static void place(ClientLevel level, Minecraft minecraft) {
        BlockPos playerPos = minecraft.player.blockPosition();
        float elevation = sunElevation(level, playerPos);

        // Below this elevation nothing changes, and any bow already showing keeps running.
        if (elevation < DAWN_ELEVATION) return;

        float arcAngle = Math.min(elevation, MAX_SUN_ELEVATION);
        // The bow's axis points away from the sun.
        float side = sunSide(level, playerPos);
        // The axis lies in the X-Y plane, tilted down by the sun's elevation. The tilt is capped
        // at MAX_SUN_ELEVATION, so the top of the primary bow stays at least 44° - 20° = 24° above
        // the horizon.
        axisX = -side * Mth.cos(arcAngle);
        axisY = -Mth.sin(arcAngle);

        // The origin is fixed where the player's eyes were when the bow formed.
        origin = minecraft.player.getEyePosition();
        // The configured duration is in seconds, at 20 ticks per second.
        duration = ParticularConfig.COMMON.rainbowDuration.get() * 20;
        ticksLeft = duration;
    }

    /** Whether rain falls at this position in a dimension with sky light. */
    private static boolean rainedHere(ClientLevel level, BlockPos pos) {
        return level.dimensionType().hasSkyLight()
            && level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.RAIN;
    }

    /** Resolves this frame's state, and builds and uploads the geometry. */
    public static void prepare() {
        // This must be set before upload(), which picks the bands and colour mode from it.
        additive = IrisCompat.isShaderPackInUse();
        pendingIndices = upload();
        // The texture is only fetched when something will be drawn, and draw() returns before
        // using it when there are no indices.
        if (pendingIndices > 0) {
            texture = Minecraft.getInstance().getTextureManager().getTexture(WHITE_TEXTURE);
        }
    }

    /** Draws the geometry uploaded by prepare(). */
    public static void draw(RenderPass pass) {
        // This also keeps the texture and vertex buffer from being used before the first frame
        // that produced geometry.
        if (pendingIndices == 0) return;

        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
            RenderSystem.getModelViewMatrixCopy(), new Vector4f(1.0F, 1.0F, 1.0F, 1.0F));
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);

        pass.setPipeline(RenderSystem.getCompiledPipeline(additive ? SHADER_PIPELINE : PIPELINE));
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("DynamicTransforms", dynamicTransforms);
        pass.setUniform("Sampler0", texture.getTextureView(), texture.getSampler());
        pass.setVertexBuffer(0, vertexBuffer.slice());
        pass.setIndexBuffer(indices.getBuffer(pendingIndices), indices.type());
        pass.drawIndexed(pendingIndices, 1, 0, 0, 0);
    }

    /** Builds the bow's geometry for this frame and uploads it, returning how many indices to draw. */
    private static int upload() {
        if (ticksLeft <= 0) return 0;

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) return 0;

        float partialTicks = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float elevation = sunElevation(level, minecraft.player.blockPosition());

        // Fade in and out over the bow's lifetime.
        float alpha = Math.min(1.0F, Math.min((duration - ticksLeft + partialTicks) / FADE_IN_TICKS, ticksLeft / (float) FADE_OUT_TICKS));
        // Fade while rain is still falling.
        alpha *= 1.0F - level.getRainLevel(partialTicks);
        // Fade as the sun nears the horizon.
        alpha *= Mth.clamp((elevation - DAWN_ELEVATION) / (DAY_ELEVATION - DAWN_ELEVATION), 0.0F, 1.0F);
        alpha *= ParticularConfig.COMMON.rainbowOpacity.get().floatValue();
        // Nearly invisible bows upload nothing, and draw() then returns early.
        if (alpha <= 0.01F) return 0;

        Vec3 offset = origin.subtract(minecraft.gameRenderer.mainCamera().position());

        BufferBuilder buffer = new BufferBuilder(BYTES, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // The up vector (-axisY, axisX) is perpendicular to the axis in the X-Y plane. Ring
        // samples use it for the cosine part and Z for the sine part.
        Bow bow = new Bow(buffer, axisX, axisY, -axisY, axisX, (float) offset.x, (float) offset.y, (float) offset.z, additive);

        // Without shaders, a dark band between the two bows and a white glow inside the primary one.
        if (!additive) {
            // The dark band peaks at 47°, halfway between 44° and 50°, and fades to nothing at
            // both edges.
            float darkMiddle = (PRIMARY_OUTER + SECONDARY_INNER) / 2.0F;
            float structuralAlpha = alpha * DARK_RATIO;
            bow.ring(PRIMARY_OUTER, darkMiddle, BLACK, 0.0F, BLACK, structuralAlpha);
            bow.ring(darkMiddle, SECONDARY_INNER, BLACK, structuralAlpha, BLACK, 0.0F);
            float glowAlpha = alpha * GLOW_RATIO;
            for (int i = 0; i < GLOW_RINGS; i++) {
                float t0 = i / (float) GLOW_RINGS;
                float t1 = (i + 1) / (float) GLOW_RINGS;
                // The glow rises by smoothstep from 18° to the primary's inner edge. The ring
                // below then fades it out by 38.5°, so it overlaps the spectrum.
                bow.ring(Mth.lerp(t0, GLOW_START, PRIMARY_INNER), Mth.lerp(t1, GLOW_START, PRIMARY_INNER), WHITE, glowAlpha * smoothstep(t0), WHITE, glowAlpha * smoothstep(t1));
            }
            bow.ring(PRIMARY_INNER, GLOW_END, WHITE, glowAlpha, WHITE, 0.0F);
        }

        // There is no white lift in the additive pass, since it would brighten everything it
        // covers.
        float luminosity = additive ? 0.0F : LUMINOSITY;
        spectrumBand(bow, PRIMARY_INNER, PRIMARY_OUTER, PRIMARY_RINGS, alpha, false, luminosity);
        // The secondary bow runs the spectrum in reverse, red on its inner edge, while the primary
        // bow has violet inside.
        spectrumBand(bow, SECONDARY_INNER, SECONDARY_OUTER, SECONDARY_RINGS, alpha * SECONDARY_RATIO, true, luminosity);

        try (MeshData mesh = buffer.buildOrThrow()) {
            ByteBuffer upload = mesh.vertexBuffer();
            GpuDevice device = RenderSystem.getDevice();
            // The buffer only grows, so a smaller mesh reuses the existing one.
            if (vertexBuffer == null || vertexBuffer.size() < upload.remaining()) {
                if (vertexBuffer != null) vertexBuffer.close();
                // Only reallocated when the mesh needs more room.
                vertexBuffer = device.createBuffer(() -> "Rainbow vertex buffer", 40, upload.remaining());
            }
            // Only the used prefix is written, because the buffer may be larger than this mesh.
            device.createCommandEncoder().writeToBuffer(vertexBuffer.slice(0L, upload.remaining()), upload);
            return mesh.drawState().indexCount();
        }
    }

    private static float sunElevation(ClientLevel level, BlockPos pos) {
        float sunAngle = level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, pos) * Mth.DEG_TO_RAD;
        // The cosine of the sun angle is used as the sine of the sun's elevation. The clamp keeps
        // rounding from giving asin a value outside [-1, 1], which would return NaN.
        return (float) Math.asin(Mth.clamp(Mth.cos(sunAngle), -1.0F, 1.0F));
    }

    /** Which side of the sky the sun is on, as +1 or -1. */
    private static float sunSide(ClientLevel level, BlockPos pos) {
        float sunAngle = level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, pos) * Mth.DEG_TO_RAD;
        // The result is +1 when the sine of the sun angle is zero or negative, and -1 otherwise.
        return -Mth.sin(sunAngle) >= 0.0F ? 1.0F : -1.0F;
    }

    private static void spectrumBand(Bow bow, float innerAngle, float outerAngle, int rings, float alpha, boolean reversed, float luminosity) {
        // These scratch arrays are reused for every ring, which is safe because ring() copies the
        // colours into the buffer straight away.
        float[] inner = new float[3];
        float[] outer = new float[3];
        for (int i = 0; i < rings; i++) {
            float t0 = i / (float) rings;
            float t1 = (i + 1) / (float) rings;
            float s0 = reversed ? 1.0F - t0 : t0;
            float s1 = reversed ? 1.0F - t1 : t1;

            spectrum(s0, inner, luminosity);
            spectrum(s1, outer, luminosity);

            bow.ring(Mth.lerp(t0, innerAngle, outerAngle), Mth.lerp(t1, innerAngle, outerAngle),
                inner, alpha * envelope(s0), outer, alpha * envelope(s1));
        }
    }

    private static void spectrum(float t, float[] out, float luminosity) {
        int index = 0;
        while (index < SPECTRUM_STOPS.length - 2 && t > SPECTRUM_STOPS[index + 1]) index++;

        float blend = Mth.clamp((t - SPECTRUM_STOPS[index]) / (SPECTRUM_STOPS[index + 1] - SPECTRUM_STOPS[index]), 0.0F, 1.0F);
        for (int c = 0; c < 3; c++) {
            float hue = Mth.lerp(blend, SPECTRUM[index][c], SPECTRUM[index + 1][c]);
            // The lift moves each channel towards 1. With luminosity 0.2, a 0 channel becomes 0.2
            // and a 1 channel stays 1.
            out[c] = hue * (1.0F - luminosity) + luminosity;
        }
    }

    /** Fades a band in over the first quarter of the spectrum and out over its last stretch. */
    private static float envelope(float t) {
        // The envelope is 0 at t = 0 and 1 from t = 0.25 to 0.88, then falls to 0 at t = 1. At t =
        // 0.94 it is 0.5.
        return smoothstep(t / 0.25F) * (1.0F - smoothstep((t - 0.88F) / 0.12F));
    }

    private static float smoothstep(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Emits rings of the bow into the buffer, projecting every sample onto the sphere around the camera.
     */
    private record Bow(BufferBuilder buffer, float axisX, float axisY, float upX, float upY, float offsetX, float offsetY, float offsetZ, boolean additive) {

        void ring(float innerAngle, float outerAngle, float[] innerColour, float innerAlpha, float[] outerColour, float outerAlpha) {
            float innerAlongAxis = Mth.cos(innerAngle * Mth.DEG_TO_RAD);
            float innerOutward = Mth.sin(innerAngle * Mth.DEG_TO_RAD);
            float outerAlongAxis = Mth.cos(outerAngle * Mth.DEG_TO_RAD);
            float outerOutward = Mth.sin(outerAngle * Mth.DEG_TO_RAD);

            for (int i = 0; i < SEGMENTS; i++) {
                // Skip segments lying entirely far below the camera.
                float floor = Math.max(
                    Math.max(height(innerAlongAxis, innerOutward, i), height(outerAlongAxis, outerOutward, i)),
                    Math.max(height(innerAlongAxis, innerOutward, i + 1), height(outerAlongAxis, outerOutward, i + 1)));
                // A quad is skipped only when all four corners, before projection, lie 360 or more
                // below the camera. Partly hidden quads are still emitted and faded per vertex.
                if (floor <= -360.0F) continue;

                vertex(innerAlongAxis, innerOutward, i, innerColour, innerAlpha);
                vertex(outerAlongAxis, outerOutward, i, outerColour, outerAlpha);
                vertex(outerAlongAxis, outerOutward, i + 1, outerColour, outerAlpha);
                vertex(innerAlongAxis, innerOutward, i + 1, innerColour, innerAlpha);
            }
        }

        /** Height of a sample relative to the camera, before it is projected onto the sphere. */
        private float height(float alongAxis, float outward, int segment) {
            // Each sample is scaled by ANCHOR_DISTANCE / cos(angle), which puts every ring on a
            // plane ANCHOR_DISTANCE out along the axis, with radius ANCHOR_DISTANCE * tan(angle).
            // For example, 44° gives a radius of about 1739. Ring angles must stay below 90° so
            // the divisor stays positive.
            return offsetY + (axisY * alongAxis + upY * SEGMENT_COS[segment] * outward) * ANCHOR_DISTANCE / alongAxis;
        }

        private void vertex(float alongAxis, float outward, int segment, float[] colour, float alpha) {
            // The ring is built around the fixed origin, and the camera offset is added before
            // projecting onto the RENDER_RADIUS sphere. The bow therefore shifts slightly as the
            // player moves away from where it formed.
            float arcScale = ANCHOR_DISTANCE / alongAxis;
            float vx = offsetX + (axisX * alongAxis + upX * SEGMENT_COS[segment] * outward) * arcScale;
            float vy = offsetY + (axisY * alongAxis + upY * SEGMENT_COS[segment] * outward) * arcScale;
            float vz = offsetZ + SEGMENT_SIN[segment] * outward * arcScale;

            float proj = RENDER_RADIUS / Mth.sqrt(vx * vx + vy * vy + vz * vz);
            // Fade out near and below the horizon.
            float abovePlane = vy * proj / RENDER_RADIUS;
            // abovePlane is the sine of the vertex's elevation seen from the camera. Alpha is 0 at
            // -0.10, reaches full strength at +0.02, and is 0.5 at -0.04.
            float horizonAlpha = alpha * Mth.clamp((abovePlane + HORIZON_DEPTH) / HORIZON_FADE, 0.0F, 1.0F);

            buffer.addVertex(vx * proj, vy * proj, vz * proj).setUv(0.5F, 0.5F);
            if (this.additive) {
                // Additive blending: the alpha is folded into the colour.
                float lift = horizonAlpha * SHADER_INTENSITY;
                // Alpha stays 1 here because additive blending ignores it, so a fade must dim the
                // colour instead.
                buffer.setColor(colour[0] * lift, colour[1] * lift, colour[2] * lift, 1.0F);
            } else {
                buffer.setColor(colour[0], colour[1], colour[2], horizonAlpha);
            }
        }
    }
}
