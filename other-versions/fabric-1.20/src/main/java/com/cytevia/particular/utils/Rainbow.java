/*
 * Shows a rainbow for a configurable time after rain stops. tick watches the rain level fall below
 * RAIN_THRESHOLD and, if it rained at the player's position and a random roll passes
 * rainbowChance, place fixes the bow's origin, its axis pointing away from the sun, and its
 * duration, after which ticksLeft counts down once per tick. render rebuilds a quad mesh every
 * frame: without shaders a dark band between the bows and a white inner glow, then the primary
 * band and a reversed, weaker secondary band. The Bow record turns each ring into quads projected
 * onto a sphere around the camera. The static state is shared by tick, place and render, and clear
 * resets it.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.ParticularConfig;
import com.cytevia.particular.platform.Services;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_5294;
import net.minecraft.class_5636;
import net.minecraft.class_638;
import net.minecraft.class_757;

import org.joml.Matrix4f;

public class Rainbow {

    /**
     * Evaluated once when the class loads.
     */
    private static final boolean TFC = Services.PLATFORM.isModLoaded("tfc");
    private static final float RAIN_THRESHOLD = 0.5F;
    /**
     * strength is min(age / 200, ticksLeft / 400), so the bow fades in over 200 ticks and out over
     * its last 400.
     */
    private static final int FADE_IN_TICKS = 200;
    private static final int FADE_OUT_TICKS = 400;
    /**
     * Caps the elevation place uses to tilt the axis, in the radians returned by asin.
     */
    private static final float MAX_SUN_ELEVATION = 0.34906584F;
    /**
     * place rejects suns below DAWN_ELEVATION; render ramps strength linearly from 0 at
     * DAWN_ELEVATION to 1 at DAY_ELEVATION.
     */
    private static final float DAWN_ELEVATION = -0.034906585F;
    private static final float DAY_ELEVATION = 0.10471976F;
    /**
     * Angular radii from the bow's axis in degrees; Bow.ring multiplies them by 0.017453292 before
     * cos/sin.
     */
    private static final float PRIMARY_INNER = 37.0F;
    private static final float PRIMARY_OUTER = 44.0F;
    private static final float SECONDARY_INNER = 50.0F;
    private static final float SECONDARY_OUTER = 57.0F;
    private static final float GLOW_START = 18.0F;
    private static final float GLOW_END = 38.5F;
    private static final int PRIMARY_RINGS = 16;
    private static final int SECONDARY_RINGS = 12;
    private static final int GLOW_RINGS = 6;
    /**
     * Alpha multipliers relative to the primary strength for the secondary bow, the inner glow and
     * the dark band.
     */
    private static final float SECONDARY_RATIO = 0.35F;
    private static final float GLOW_RATIO = 0.22F;
    private static final float DARK_RATIO = 0.18F;
    private static final float LUMINOSITY = 0.2F;
    private static final float SHADER_INTENSITY = 0.7F;
    private static final float HORIZON_FADE = 0.12F;
    private static final float HORIZON_DEPTH = 0.1F;
    /**
     * Vertices are first placed 1800 out along the axis, then rescaled onto a sphere of
     * RENDER_RADIUS around the camera.
     */
    private static final float ANCHOR_DISTANCE = 1800.0F;
    private static final float RENDER_RADIUS = 100.0F;
    /**
     * The tables hold SEGMENTS + 1 entries so segment + 1 is valid for the last segment; entry 96
     * equals entry 0 and closes the circle.
     */
    private static final int SEGMENTS = 96;
    private static final class_2960 WHITE_TEXTURE = new class_2960("particular", "textures/misc/white.png");

    /**
     * Stops must rise from 0 to 1 and match SPECTRUM entry for entry; spectrum blends between
     * neighbouring colours.
     */
    private static final float[] SPECTRUM_STOPS = {0.0F, 0.18F, 0.36F, 0.52F, 0.68F, 0.84F, 1.0F};
    private static final float[][] SPECTRUM = {
            {0.50F, 0.20F, 0.85F},
            {0.25F, 0.35F, 0.95F},
            {0.20F, 0.70F, 0.95F},
            {0.25F, 0.90F, 0.35F},
            {1.00F, 0.95F, 0.25F},
            {1.00F, 0.55F, 0.15F},
            {0.95F, 0.18F, 0.15F}};
    private static final float[] WHITE = {1, 1, 1};
    private static final float[] BLACK = {0, 0, 0};
    private static final float[] SEGMENT_COS = new float[SEGMENTS + 1];
    private static final float[] SEGMENT_SIN = new float[SEGMENTS + 1];

    static {
        for (int i = 0; i <= SEGMENTS; i++) {
            SEGMENT_COS[i] = class_3532.method_15362(i * 6.2831855F / SEGMENTS);
            SEGMENT_SIN[i] = class_3532.method_15374(i * 6.2831855F / SEGMENTS);
        }
    }

    private static boolean wasRaining;
    private static int duration;
    /**
     * Ticks left for the current bow; render draws nothing while it is 0 or less.
     */
    private static int ticksLeft;
    private static class_243 origin = class_243.field_1353;
    private static float axisX;
    private static float axisY;

    public static void tick(class_638 level) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1493()) return;

        // Turning the feature off resets the state so no bow lingers or appears on the next rain
        // stop.
        if (!ParticularConfig.rainbows()) {
            ticksLeft = 0;
            wasRaining = false;
            return;
        }

        boolean raining = level.method_8430(1.0F) > RAIN_THRESHOLD;
        // Only fires on the tick rain level drops from above the threshold to at or below it.
        if (wasRaining && !raining && rainedHere(level, mc.field_1724.method_24515())
                && level.field_9229.method_43058() < ParticularConfig.COMMON.rainbowChance.get()) {
            place(level, mc);
        }
        wasRaining = raining;

        if (ticksLeft > 0) {
            ticksLeft--;
        }
    }

    public static void clear() {
        ticksLeft = 0;
        wasRaining = false;
    }

    private static void place(class_638 level, class_310 mc) {
        float sunAngle = level.method_8442(1.0F);
        // Elevation is asin(cos(sunAngle)); the clamp keeps float error inside asin's domain.
        float elevation = (float) Math.asin(class_3532.method_15363(class_3532.method_15362(sunAngle), -1.0F, 1.0F));
        if (elevation < DAWN_ELEVATION) return;
        // The bow's axis points away from the sun and dips below the horizon by the
        // sun's elevation, capped so the arch never sinks out of view.
        float bowElevation = Math.min(elevation, MAX_SUN_ELEVATION);
        // The sign of -sin(sunAngle) picks which x side the sun is on; the axis then points to the
        // opposite side.
        float side = -class_3532.method_15374(sunAngle) >= 0.0F ? 1.0F : -1.0F;
        // (axisX, axisY) is a unit vector pointing below the horizon; with bowElevation 0.2 axisY
        // is about -0.199 and axisX about ±0.98.
        axisX = -side * class_3532.method_15362(bowElevation);
        axisY = -class_3532.method_15374(bowElevation);
        // anchored where the rain stopped: walking around doesn't move it
        origin = mc.field_1724.method_33571();
        // Config value times 20; for example 30 gives 600 ticks.
        duration = ParticularConfig.COMMON.rainbowDuration.get() * 20;
        ticksLeft = duration;
    }

    private static boolean rainedHere(class_638 level, class_2338 pos) {
        // No rainbow where method_8597().comp_642() is false.
        if (!level.method_8597().comp_642()) return false;
        if (TFC && TFCCompat.simulatesRain(level)) {
            return TFCCompat.warmEnoughToRain(level, pos);
        }
        // Otherwise the biome's method_48162 result at pos must be field_9382.
        return level.method_23753(pos).comp_349().method_48162(pos) == class_1959.class_1963.field_9382;
    }

    public static void render(Matrix4f frustumMatrix, float partialTick, class_4184 camera, boolean foggy) {
        if (ticksLeft <= 0 || foggy) return;
        class_638 level = class_310.method_1551().field_1687;
        if (level == null || level.method_28103().method_29992() != class_5294.class_5401.field_25640) return;
        class_5636 fog = camera.method_19334();
        if (fog == class_5636.field_27887 || fog == class_5636.field_27885) return;
        float elevation = (float) Math.asin(class_3532.method_15363(class_3532.method_15362(level.method_8442(partialTick)), -1.0F, 1.0F));
        // With duration 600, ticksLeft 500 and partialTick 0: age 100, min(0.5, 1.25) = 0.5, then
        // scaled by the lack of rain, the sun ramp and rainbowOpacity.
        float age = duration - ticksLeft + partialTick;
        float strength = Math.min(1.0F, Math.min(age / FADE_IN_TICKS, ticksLeft / (float) FADE_OUT_TICKS));
        strength *= 1.0F - level.method_8430(partialTick);
        strength *= class_3532.method_15363((elevation - DAWN_ELEVATION) / (DAY_ELEVATION - DAWN_ELEVATION), 0.0F, 1.0F);
        strength *= ParticularConfig.COMMON.rainbowOpacity.get().floatValue();
        // Bows fainter than 0.01 are not drawn at all.
        if (strength <= 0.01F) return;

        boolean additive = IrisCompat.isShaderPackInUse();
        // origin relative to the camera, so the bow stays fixed in the world as the camera moves.
        class_243 offset = origin.method_1020(camera.method_19326());
        class_287 buffer = class_289.method_1348().method_1349();
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        // (-axisY, axisX) is perpendicular to the axis within the x/y plane and spans the bow with
        // the z direction.
        Bow bow = new Bow(buffer, frustumMatrix, axisX, axisY, -axisY, axisX,
                (float) offset.field_1352, (float) offset.field_1351, (float) offset.field_1350, additive);

        if (!additive) {
            // 47 lies midway between PRIMARY_OUTER (44) and SECONDARY_INNER (50); the dark band
            // peaks there and fades to zero at both edges.
            float darkMiddle = 47.0F;
            float dark = strength * DARK_RATIO;
            bow.ring(PRIMARY_OUTER, darkMiddle, BLACK, 0.0F, BLACK, dark);
            bow.ring(darkMiddle, SECONDARY_INNER, BLACK, dark, BLACK, 0.0F);
            float glow = strength * GLOW_RATIO;
            // Six glow rings span 18 to 37 degrees with smoothstep-rising alpha, then the next
            // ring fades from 37 to 38.5 back to zero beneath the primary band.
            for (int i = 0; i < GLOW_RINGS; i++) {
                float from = i / (float) GLOW_RINGS;
                float to = (i + 1) / (float) GLOW_RINGS;
                bow.ring(class_3532.method_16439(from, GLOW_START, PRIMARY_INNER), class_3532.method_16439(to, GLOW_START, PRIMARY_INNER),
                        WHITE, glow * smoothstep(from), WHITE, glow * smoothstep(to));
            }
            bow.ring(PRIMARY_INNER, GLOW_END, WHITE, glow, WHITE, 0.0F);
        }

        float luminosity = additive ? 0.0F : LUMINOSITY;
        spectrumBand(bow, PRIMARY_INNER, PRIMARY_OUTER, PRIMARY_RINGS, strength, false, luminosity);
        // reversed flips the spectrum, so the secondary bow's colours run opposite to the
        // primary's, at 35% strength.
        spectrumBand(bow, SECONDARY_INNER, SECONDARY_OUTER, SECONDARY_RINGS, strength * SECONDARY_RATIO, true, luminosity);

        class_287.class_7433 mesh = buffer.method_43575();
        // When the mesh is null the render state is left untouched.
        if (mesh == null) return;
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        if (additive) {
            // ONE/ONE blending adds colour; vertex alpha is then taken into the colour instead.
            RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, WHITE_TEXTURE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        class_286.method_43433(mesh);
        // Reverts the depth mask, culling and blend changes made above.
        RenderSystem.enableCull();
        // restore the render state the bow changed
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Splits the band into rings, each interpolating colour and alpha between its inner and outer
     * spectrum positions.
     */
    private static void spectrumBand(Bow bow, float inner, float outer, int rings,
                                     float strength, boolean reversed, float luminosity) {
        float[] fromColour = new float[3];
        float[] toColour = new float[3];
        for (int i = 0; i < rings; i++) {
            float from = i / (float) rings;
            float to = (i + 1) / (float) rings;
            float fromSpectrum = reversed ? 1.0F - from : from;
            float toSpectrum = reversed ? 1.0F - to : to;
            spectrum(fromSpectrum, fromColour, luminosity);
            spectrum(toSpectrum, toColour, luminosity);
            bow.ring(class_3532.method_16439(from, inner, outer), class_3532.method_16439(to, inner, outer),
                    fromColour, strength * envelope(fromSpectrum),
                    toColour, strength * envelope(toSpectrum));
        }
    }

    private static void spectrum(float position, float[] colour, float luminosity) {
        int index = 0;
        // Finds the stop segment containing position; the cap at length - 2 keeps index + 1 in
        // range, and positions beyond the last stop stay in the last segment.
        while (index < SPECTRUM_STOPS.length - 2 && position > SPECTRUM_STOPS[index + 1]) {
            index++;
        }
        // For position 0.44, index 2 (0.36 to 0.52) and blend 0.5.
        float blend = class_3532.method_15363((position - SPECTRUM_STOPS[index])
                / (SPECTRUM_STOPS[index + 1] - SPECTRUM_STOPS[index]), 0.0F, 1.0F);
        for (int channel = 0; channel < 3; channel++) {
            float pure = class_3532.method_16439(blend, SPECTRUM[index][channel], SPECTRUM[index + 1][channel]);
            // Mixes toward white by luminosity; a pure 0 with luminosity 0.2 becomes 0.2.
            colour[channel] = pure * (1.0F - luminosity) + luminosity;
        }
    }

    private static float envelope(float position) {
        // Rises from 0 to 1 over positions 0 to 0.25 and falls back to 0 between 0.88 and 1, so
        // both band edges are soft; at 0.5 it is 1.
        return smoothstep(position / 0.25F) * (1.0F - smoothstep((position - 0.88F) / 0.12F));
    }

    private static float smoothstep(float value) {
        float t = class_3532.method_15363(value, 0.0F, 1.0F);
        // 3t² - 2t³ on the clamped value; 0.5 gives 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Emits the bow's rings as quads, placed far out along the bow's axis and
     * projected onto the sky sphere around the camera.
     */
    private record Bow(class_287 buffer, Matrix4f matrix,
                       float axisX, float axisY, float upX, float upY,
                       float offsetX, float offsetY, float offsetZ,
                       boolean additive) {

        void ring(float innerDegrees, float outerDegrees,
                  float[] innerColour, float innerAlpha,
                  float[] outerColour, float outerAlpha) {
            // along and out are the cosine and sine of the ring's angle from the axis.
            float innerAlong = class_3532.method_15362(innerDegrees * 0.017453292F);
            float innerOut = class_3532.method_15374(innerDegrees * 0.017453292F);
            float outerAlong = class_3532.method_15362(outerDegrees * 0.017453292F);
            float outerOut = class_3532.method_15374(outerDegrees * 0.017453292F);
            for (int segment = 0; segment < SEGMENTS; segment++) {
                // Highest unprojected y among the quad's four corners, computed the same way as in
                // vertex.
                float highest = Math.max(Math.max(height(innerAlong, innerOut, segment), height(outerAlong, outerOut, segment)),
                        Math.max(height(innerAlong, innerOut, segment + 1), height(outerAlong, outerOut, segment + 1)));
                // skip quads lying entirely far below the horizon
                if (highest <= -360.0F) continue;
                vertex(innerAlong, innerOut, segment, innerColour, innerAlpha);
                vertex(outerAlong, outerOut, segment, outerColour, outerAlpha);
                vertex(outerAlong, outerOut, segment + 1, outerColour, outerAlpha);
                vertex(innerAlong, innerOut, segment + 1, innerColour, innerAlpha);
            }
        }

        /**
         * Same y as vertex before projection, used only to cull quads.
         */
        private float height(float along, float out, int segment) {
            return offsetY + (axisY * along + upY * SEGMENT_COS[segment] * out) * ANCHOR_DISTANCE / along;
        }

        private void vertex(float along, float out, int segment, float[] colour, float alpha) {
            // Dividing by cos puts the point on a plane 1800 out along the axis, tan(angle) * 1800
            // from its centre.
            float scale = ANCHOR_DISTANCE / along;
            // anchored ANCHOR_DISTANCE out along the bow's axis: parallax of a sky object
            float x = offsetX + (axisX * along + upX * SEGMENT_COS[segment] * out) * scale;
            float y = offsetY + (axisY * along + upY * SEGMENT_COS[segment] * out) * scale;
            float z = offsetZ + SEGMENT_SIN[segment] * out * scale;
            // project onto the sphere, then fade the band out along its lower edge so
            // it melts into the horizon fog instead of being clipped flat.
            float toSphere = RENDER_RADIUS / class_3532.method_15355(x * x + y * y + z * z);
            // The sine of the point's elevation from the camera; alpha is full at 0.02 and above
            // and zero at -0.1 and below.
            float steepness = (y * toSphere) / RENDER_RADIUS;
            float faded = alpha * class_3532.method_15363((steepness + HORIZON_DEPTH) / HORIZON_FADE, 0.0F, 1.0F);
            buffer.method_22918(matrix, x * toSphere, y * toSphere, z * toSphere)
                    .method_22913(0.5F, 0.5F);
            if (additive) {
                float light = faded * SHADER_INTENSITY;
                // Colour is scaled by the faded alpha and SHADER_INTENSITY, and alpha is fixed at
                // 1 for additive blending.
                buffer.method_22915(colour[0] * light, colour[1] * light, colour[2] * light, 1.0F).method_1344();
            } else {
                buffer.method_22915(colour[0], colour[1], colour[2], faded).method_1344();
            }
        }
    }
}
