package com.cytevia.particular.utils;

import com.cytevia.particular.ParticularConfig;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

/**
 * Draws a rainbow in the sky after it has rained.
 *
 * <p>A rainbow may appear when rain stops where the player stands in a rainy biome. Every frame
 * its bands are built into a single vertex buffer and drawn on a sphere around the camera.
 */
public class Rainbow {

    private static final ByteBufferBuilder BYTES = new ByteBufferBuilder(64 * 1024);
    private static GpuBuffer vertexBuffer;

    /** Rain level above which it counts as raining. */
    private static final float RAIN_THRESHOLD = 0.5f;
    /** Fades in and out gently instead of blinking. */
    private static final int FADE_IN_TICKS = 200;
    /**
     * 200 ticks is 10 seconds in, 400 is 20 seconds out.
     */
    private static final int FADE_OUT_TICKS = 400;

    /** The bow's elevation is capped at this (20°). */
    private static final float MAX_SUN_ELEVATION = 0.34906584f;
    /** No rainbow is placed while the sun is below this (-2°). */
    private static final float DAWN_ELEVATION = -0.034906585f;
    /** Sun elevation (6°) at which the rainbow reaches full strength. */
    private static final float DAY_ELEVATION = 0.10471976f;

    /** Angular radii of the primary band, in degrees. */
    private static final float PRIMARY_INNER = 37f;
    private static final float PRIMARY_OUTER = 44f;
    /** Angular radii of the fainter secondary band, whose colours are reversed. */
    private static final float SECONDARY_INNER = 50f;
    private static final float SECONDARY_OUTER = 57f;
    /** Angular extent of the white glow inside the primary band. */
    private static final float GLOW_START = 18f;
    private static final float GLOW_END = 38.5f;

    /**
     * The rings total 37, so a frame holds at most 37 × 96 quads, or 14208 vertices.
     */
    private static final int PRIMARY_RINGS = 16;
    private static final int SECONDARY_RINGS = 12;
    private static final int GLOW_RINGS = 6;

    /** The secondary band reads as a faint afterthought beside the primary. */
    private static final float SECONDARY_RATIO = 0.35f;
    private static final float GLOW_RATIO = 0.22f;

    /**
     * 0.2 becomes 0.36, while 1 stays 1.
     */
    private static final float LUMINOSITY = 0.2f;
    private static final float HORIZON_FADE = 0.12f;
    private static final float HORIZON_DEPTH = 0.1f;

    /** Strength of the dark band between the two bows. */
    private static final float DARK_RATIO = 0.18f;
    /** Distance at which the rainbow is anchored. */
    private static final float ANCHOR_DISTANCE = 1800f;
    /** Radius of the sphere around the camera the arc is drawn on. */
    private static final float RENDER_RADIUS = 100f;

    /** Segments around each ring. */
    private static final int SEGMENTS = 96;

    /**
     * Colour stops from violet to red.
     */
    private static final float[] SPECTRUM_STOPS = {0f, 0.18f, 0.36f, 0.52f, 0.68f, 0.84f, 1f};
    private static final float[][] SPECTRUM = {
            {0.50f, 0.20f, 0.85f},
            {0.25f, 0.35f, 0.95f},
            {0.20f, 0.70f, 0.95f},
            {0.25f, 0.90f, 0.35f},
            {1.00f, 0.95f, 0.25f},
            {1.00f, 0.55f, 0.15f},
            {0.95f, 0.18f, 0.15f},
    };
    private static final float[] WHITE = {1f, 1f, 1f};
    private static final float[] BLACK = {0f, 0f, 0f};

    /** Cosine and sine around the ring, shared by every band. */
    private static final float[] SEGMENT_COS = new float[SEGMENTS + 1];
    /**
     * One extra entry so segment i + 1 is valid for the last segment; entry SEGMENTS closes the
     * ring at entry 0.
     */
    private static final float[] SEGMENT_SIN = new float[SEGMENTS + 1];


    static {
        for (int i = 0; i <= SEGMENTS; i++) {
            SEGMENT_COS[i] = Mth.cos(i * Mth.TWO_PI / SEGMENTS);
            SEGMENT_SIN[i] = Mth.sin(i * Mth.TWO_PI / SEGMENTS);
        }
    }

    private static boolean wasRaining;
    private static int duration;
    /**
     * Zero means no rainbow is shown.
     */
    private static int ticksLeft;

    /** Where the current rainbow was placed and the direction of its axis. */
    private static Vec3 origin = Vec3.ZERO;
    /**
     * The axis lies in the X-Y plane.
     */
    private static float axisX, axisY;

    public static void tick(ClientLevel level) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.isPaused()) return;

        // Forgets the rain too, so re-enabling does not see a stale transition.
        if (!ParticularConfig.rainbows()) {
            ticksLeft = 0;
            wasRaining = false;
            return;
        }

        boolean raining = level.getRainLevel(1f) > RAIN_THRESHOLD;
        // Rain has just stopped where the player stands, so a rainbow may appear.
        if (wasRaining && !raining && rainedHere(level, minecraft.player.blockPosition())
                && level.getRandom().nextDouble() < ParticularConfig.COMMON.rainbowChance.get()) {
            // Placing restarts any current bow. The chance is spent even if the sun is down.
            place(level, minecraft);
        }
        // Updated after the check, so only the tick on which rain stops can place a bow.
        wasRaining = raining;

        if (ticksLeft > 0) ticksLeft--;
    }

    public static void clear() {
        ticksLeft = 0;
        wasRaining = false;
    }

    private static void place(ClientLevel level, Minecraft minecraft) {
        BlockPos pos = minecraft.player.blockPosition();
        float elevation = sunElevation(level, pos);
        // No bow while the sun is below the horizon.
        if (elevation < DAWN_ELEVATION) return;

        // The bow's axis points away from the sun, below the horizon by the sun's elevation,
        // capped so the arc always reaches the sky.
        float bowElevation = Math.min(elevation, MAX_SUN_ELEVATION);

        float side = sunSide(level, pos);
        // The axis points away from the sun along X. A sun at 10° on the +X side gives about
        // (-0.985, -0.174).
        axisX = -side * Mth.cos(bowElevation);
        axisY = -Mth.sin(bowElevation);
        origin = minecraft.player.getEyePosition();

        // The config is in seconds, at 20 ticks each. Zero places nothing visible.
        duration = ParticularConfig.COMMON.rainbowDuration.get() * 20;
        ticksLeft = duration;
    }

    private static boolean rainedHere(ClientLevel level, BlockPos pos) {
        // Only in dimensions with sky light, and only where the precipitation at the player's
        // position is rain.
        return level.dimensionType().hasSkyLight()
                && level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.RAIN;
    }

    /** Draws the arc into the given target. */
    public static void render(RenderTarget target) {
        // A nonzero count means upload has just filled vertexBuffer, so it is never null here.
        int indices = upload();
        if (indices == 0) return;

        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
                .writeTransform(RenderSystem.getModelViewMatrixCopy(), new Vector4f(1, 1, 1, 1));
        RenderSystem.AutoStorageIndexBuffer sequentialIndices = RenderSystem.getSequentialBuffer(
                PrimitiveTopology.QUADS);

        // No clear values are given, so the sky and depth already drawn are kept.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Rainbow", target.getColorTextureView(), Optional.empty(),
                        target.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderPipelines.DEBUG_QUADS);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, vertexBuffer.slice());
            pass.setIndexBuffer(sequentialIndices.getBuffer(indices), sequentialIndices.type());
            pass.drawIndexed(indices, 1, 0, 0, 0);
        }
    }

    /** Builds the arc and returns its index count, or 0 to draw nothing. */
    private static int upload() {
        if (ticksLeft <= 0) return 0;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) return 0;

        float delta = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float elevation = sunElevation(level, minecraft.player.blockPosition());

        // Fades in and out over separate spans.
        float age = (duration - ticksLeft) + delta;
        float remaining = ticksLeft;
        // Duration 2400 at age 100 gives 0.5, and so does 200 ticks left. Below 600 ticks the bow
        // never reaches full strength.
        float strength = Math.min(1f, Math.min(age / FADE_IN_TICKS, remaining / FADE_OUT_TICKS));
        // Returning rain washes it out, and it sinks with the sun.
        strength *= 1f - level.getRainLevel(delta);
        // From 0 at -2° of sun to 1 at 6°; 2° gives 0.5.
        strength *= Mth.clamp((elevation - DAWN_ELEVATION) / (DAY_ELEVATION - DAWN_ELEVATION), 0f, 1f);
        strength *= ParticularConfig.COMMON.rainbowOpacity.get().floatValue();
        // Nearly invisible frames build nothing, so render draws nothing.
        if (strength <= 0.01f) return 0;

        // Vertices are relative to the camera, so the bow stays fixed at origin as the player
        // moves.
        Vec3 fromCamera = origin.subtract(minecraft.gameRenderer.mainCamera().position());
        BufferBuilder buffer = new BufferBuilder(BYTES, PrimitiveTopology.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        // The up vector is the axis turned ninety degrees in the X-Y plane; with Z it completes
        // the ring's frame.
        Bow bow = new Bow(buffer, axisX, axisY, -axisY, axisX,
                (float) fromCamera.x, (float) fromCamera.y, (float) fromCamera.z);

        // A dark band between the two bows, strongest in its middle.
        float darkMiddle = PRIMARY_OUTER + (SECONDARY_INNER - PRIMARY_OUTER) * 0.5f;
        float darkOpacity = strength * DARK_RATIO;
        // Alpha rises from 0 at 44° to its peak at the 47° midpoint, then back to 0 at 50°.
        bow.ring(PRIMARY_OUTER, darkMiddle, BLACK, 0f, BLACK, darkOpacity);
        bow.ring(darkMiddle, SECONDARY_INNER, BLACK, darkOpacity, BLACK, 0f);

        // A white glow fills the inside of the primary bow.
        float glow = strength * GLOW_RATIO;
        // Six rings from 18° to 37°, eased from no glow at 18° to full glow at 37°.
        for (int i = 0; i < GLOW_RINGS; i++) {
            float inner = i / (float) GLOW_RINGS;
            float outer = (i + 1) / (float) GLOW_RINGS;
            bow.ring(Mth.lerp(inner, GLOW_START, PRIMARY_INNER),
                    Mth.lerp(outer, GLOW_START, PRIMARY_INNER),
                    WHITE, glow * smoothstep(inner), WHITE, glow * smoothstep(outer));
        }
        // Carries the glow 1.5° into the primary band, fading to nothing.
        bow.ring(PRIMARY_INNER, GLOW_END, WHITE, glow, WHITE, 0f);

        // The primary runs violet at 37° to red at 44°. The reversed secondary puts red at 50° and
        // violet at 57°.
        spectrumBand(bow, PRIMARY_INNER, PRIMARY_OUTER, PRIMARY_RINGS, strength, false);
        spectrumBand(bow, SECONDARY_INNER, SECONDARY_OUTER, SECONDARY_RINGS,
                strength * SECONDARY_RATIO, true);

        try (MeshData mesh = buffer.buildOrThrow()) {
            ByteBuffer vertices = mesh.vertexBuffer();
            GpuDevice device = RenderSystem.getDevice();
            // Recreated only when a frame outgrows it.
            if (vertexBuffer == null || vertexBuffer.size() < vertices.remaining()) {
                if (vertexBuffer != null) vertexBuffer.close();
                vertexBuffer = device.createBuffer(() -> "Rainbow vertex buffer",
                        GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, vertices.remaining());
            }
            // Only this frame's bytes are written; render draws by index count, not buffer size.
            device.createCommandEncoder().writeToBuffer(
                    vertexBuffer.slice(0, vertices.remaining()), vertices);
            return mesh.drawState().indexCount();
        }
    }

    /** The sun's height above the horizon, in radians. */
    private static float sunElevation(ClientLevel level, BlockPos pos) {
        // SUN_ANGLE is in degrees. Elevation is asin(cos(angle)): 0 is overhead, 90 is the
        // horizon, and 80 gives about 10°.
        float angle = level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, pos) * Mth.DEG_TO_RAD;
        return (float) Math.asin(Mth.clamp(Mth.cos(angle), -1f, 1f));
    }

    /** Which side of the sky the sun stands on, as 1 or -1. */
    private static float sunSide(ClientLevel level, BlockPos pos) {
        float angle = level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, pos) * Mth.DEG_TO_RAD;
        // An angle whose sine is exactly zero counts as side 1.
        return -Mth.sin(angle) >= 0f ? 1f : -1f;
    }

    private static void spectrumBand(Bow bow, float inner, float outer, int bands, float strength,
            boolean reversed) {
        // Reused each ring. Safe because ring writes the colours into the buffer before the next
        // spectrum call.
        float[] innerColour = new float[3];
        float[] outerColour = new float[3];
        for (int i = 0; i < bands; i++) {
            float innerT = i / (float) bands;
            float outerT = (i + 1) / (float) bands;
            float innerSpectrum = reversed ? 1f - innerT : innerT;
            float outerSpectrum = reversed ? 1f - outerT : outerT;
            spectrum(innerSpectrum, innerColour);
            spectrum(outerSpectrum, outerColour);
            bow.ring(Mth.lerp(innerT, inner, outer), Mth.lerp(outerT, inner, outer),
                    innerColour, strength * envelope(innerSpectrum),
                    outerColour, strength * envelope(outerSpectrum));
        }
    }

    /** Writes the spectrum colour at a position along it, lifted so the band glows. */
    private static void spectrum(float position, float[] out) {
        // The band index stops at 5, so band + 1 stays in range. Position 0.44 lies halfway
        // between rows 2 and 3.
        int band = 0;
        while (band < SPECTRUM_STOPS.length - 2 && position > SPECTRUM_STOPS[band + 1]) band++;
        float local = Mth.clamp((position - SPECTRUM_STOPS[band])
                / (SPECTRUM_STOPS[band + 1] - SPECTRUM_STOPS[band]), 0f, 1f);
        for (int i = 0; i < 3; i++) {
            float colour = Mth.lerp(local, SPECTRUM[band][i], SPECTRUM[band + 1][i]);
            // Lifted toward white so the colours glow against the sky.
            out[i] = colour * (1f - LUMINOSITY) + LUMINOSITY;
        }
    }

    /** Fades the brightness out at both ends of the spectrum. */
    private static float envelope(float position) {
        // Zero at both ends: rises over the first quarter, falls from 0.88 to 1. Position 0.125
        // gives 0.5.
        return smoothstep(position / 0.25f) * (1f - smoothstep((position - (1f - HORIZON_FADE))
                / HORIZON_FADE));
    }

    private static float smoothstep(float x) {
        float t = Mth.clamp(x, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * One rainbow's rings, emitted as quads around the camera.
     *
     * <p>{@code axisX}/{@code axisY} give the bow's axis, {@code upX}/{@code upY} that axis turned
     * ninety degrees, and {@code offsetX}..{@code offsetZ} the anchor's offset from the camera.
     */
    private record Bow(BufferBuilder buffer, float axisX, float axisY, float upX, float upY,
                       float offsetX, float offsetY, float offsetZ) {

        /** Emits one ring of quads between two angles from the axis, projected onto the sphere. */
        void ring(float innerDegrees, float outerDegrees,
                  float[] innerColour, float innerAlpha, float[] outerColour, float outerAlpha) {
            float innerAlong = Mth.cos(innerDegrees * Mth.DEG_TO_RAD);
            float innerOut = Mth.sin(innerDegrees * Mth.DEG_TO_RAD);
            float outerAlong = Mth.cos(outerDegrees * Mth.DEG_TO_RAD);
            float outerOut = Mth.sin(outerDegrees * Mth.DEG_TO_RAD);
            for (int i = 0; i < SEGMENTS; i++) {
                // Highest of the quad's four corners before projection; -360 is a fifth of
                // ANCHOR_DISTANCE below the camera.
                float peak = Math.max(
                        Math.max(height(innerAlong, innerOut, i), height(outerAlong, outerOut, i)),
                        Math.max(height(innerAlong, innerOut, i + 1), height(outerAlong, outerOut, i + 1)));
                // Skip spans lying far below the camera.
                if (peak <= -360f) continue;
                // Inner, outer, outer, inner keeps every quad wound the same way.
                vertex(innerAlong, innerOut, i, innerColour, innerAlpha);
                vertex(outerAlong, outerOut, i, outerColour, outerAlpha);
                vertex(outerAlong, outerOut, i + 1, outerColour, outerAlpha);
                vertex(innerAlong, innerOut, i + 1, innerColour, innerAlpha);
            }
        }

        /**
         * Must match the y worked out in vertex, before projection, or the skip test below
         * misjudges quads.
         */
        private float height(float along, float out, int segment) {
            return offsetY + (axisY * along + upY * SEGMENT_COS[segment] * out) * ANCHOR_DISTANCE / along;
        }

        /** Projects an anchored direction onto the sphere around the camera. */
        private void vertex(float along, float out, int segment, float[] colour, float alpha) {
            // Puts the point where its cone from the axis crosses the plane ANCHOR_DISTANCE along
            // the axis, so a ring is a circle of radius ANCHOR_DISTANCE·tan(angle); 37° gives
            // about 1357. Every ring angle must stay below 90° or along reaches zero and the point
            // flips behind.
            float scale = ANCHOR_DISTANCE / along;
            float x = offsetX + (axisX * along + upX * SEGMENT_COS[segment] * out) * scale;
            float y = offsetY + (axisY * along + upY * SEGMENT_COS[segment] * out) * scale;
            // The axis has no Z part, so Z comes only from the ring's sine.
            float z = offsetZ + SEGMENT_SIN[segment] * out * scale;
            // Pulls the point onto the sphere of RENDER_RADIUS around the camera, keeping only its
            // direction.
            float toSphere = RENDER_RADIUS / Mth.sqrt(x * x + y * y + z * z);
            // Sine of the point's elevation as seen from the camera.
            float towardZenith = y * toSphere / RENDER_RADIUS;
            // Alpha is zero at 0.1 below the horizon and full at 0.02 above it: (t + 0.1) / 0.12.
            buffer.addVertex(x * toSphere, y * toSphere, z * toSphere)
                    .setColor(colour[0], colour[1], colour[2],
                            alpha * Mth.clamp((towardZenith + HORIZON_DEPTH) / HORIZON_FADE, 0f, 1f));
        }
    }
}
