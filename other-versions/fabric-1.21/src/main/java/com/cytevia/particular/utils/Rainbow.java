/*
 * Tracks when rain stops near the player, randomly places a rainbow, and draws it each frame as
 * coloured rings that fade in and out. tick runs per client tick: it watches for rain ending, lets
 * place store the bow's axis, origin, yaw and lifetime in static fields, and counts ticksLeft
 * down. render reads that shared state and combines fade-in, fade-out, current rain, sun elevation
 * and configured opacity into a strength. It then builds rings through the Bow record, which
 * projects every vertex onto a sphere around the camera. renderAfterSky is the entry point for the
 * TFC sky and restores depth and blend state afterwards.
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
import net.minecraft.class_9801;

import org.joml.Matrix4f;

public class Rainbow {
    /**
     * Evaluated once at class load, and every TFCCompat or TFCSkyCompat call is guarded by it, so
     * those classes only load when the mod is present.
     */
    private static final boolean TFC = Services.PLATFORM.isModLoaded("tfc");
    private static final float RAIN_THRESHOLD = 0.5f;
    private static final int FADE_IN_TICKS = 200;
    private static final int FADE_OUT_TICKS = 400;
    /**
     * Elevations are in radians: the cap is 20 degrees, dawn is -2 degrees and full day is 6
     * degrees; render ramps strength between DAWN_ELEVATION and DAY_ELEVATION.
     */
    private static final float MAX_SUN_ELEVATION = 0.34906584f;
    private static final float DAWN_ELEVATION = -0.034906585f;
    private static final float DAY_ELEVATION = 0.10471976f;
    /**
     * Ring radii are angles in degrees away from the bow's axis; Bow.ring converts them to
     * radians.
     */
    private static final float PRIMARY_INNER = 37.0f;
    private static final float PRIMARY_OUTER = 44.0f;
    private static final float SECONDARY_INNER = 50.0f;
    private static final float SECONDARY_OUTER = 57.0f;
    private static final float GLOW_START = 18.0f;
    private static final float GLOW_END = 38.5f;
    private static final int PRIMARY_RINGS = 16;
    private static final int SECONDARY_RINGS = 12;
    private static final int GLOW_RINGS = 6;
    private static final float SECONDARY_RATIO = 0.35f;
    private static final float GLOW_RATIO = 0.22f;
    private static final float DARK_RATIO = 0.18f;
    private static final float LUMINOSITY = 0.2f;
    private static final float SHADER_INTENSITY = 0.7f;
    private static final float HORIZON_FADE = 0.12f;
    private static final float HORIZON_DEPTH = 0.1f;
    private static final float ANCHOR_DISTANCE = 1800.0f;
    private static final float RENDER_RADIUS = 100.0f;
    private static final int SEGMENTS = 96;
    private static final class_2960 WHITE_TEXTURE = class_2960.method_60655("particular", "textures/misc/white.png");
    /**
     * Each stop is the 0..1 position of the matching SPECTRUM row, so both arrays must keep the
     * same length because spectrum indexes cell + 1 into both.
     */
    private static final float[] SPECTRUM_STOPS = {0.0f, 0.18f, 0.36f, 0.52f, 0.68f, 0.84f, 1.0f};
    private static final float[][] SPECTRUM = {
            {0.5f, 0.20f, 0.85f},
            {0.25f, 0.35f, 0.95f},
            {0.20f, 0.70f, 0.95f},
            {0.25f, 0.90f, 0.35f},
            {1.0f, 0.95f, 0.25f},
            {1.0f, 0.55f, 0.15f},
            {0.95f, 0.18f, 0.15f}};
    private static final float[] WHITE = {1.0f, 1.0f, 1.0f};
    private static final float[] BLACK = {0.0f, 0.0f, 0.0f};
    /**
     * Sized SEGMENTS + 1 so Bow.ring can read index i + 1 for the last segment; the final entry is
     * a full turn and so matches the first.
     */
    private static final float[] SEGMENT_COS = new float[SEGMENTS + 1];
    private static final float[] SEGMENT_SIN = new float[SEGMENTS + 1];

    static {
        for (int i = 0; i <= SEGMENTS; i++) {
            SEGMENT_COS[i] = class_3532.method_15362(i * 6.2831855f / SEGMENTS);
            SEGMENT_SIN[i] = class_3532.method_15374(i * 6.2831855f / SEGMENTS);
        }
    }

    /**
     * One bow exists at a time for the whole client; place writes these fields, tick counts
     * ticksLeft down and render only reads them.
     */
    private static boolean wasRaining;
    private static int duration;
    private static int ticksLeft;
    private static class_243 origin = class_243.field_1353;
    private static float axisX, axisY;
    private static float yaw;

    public static void tick(class_638 level) {
        class_310 mc = class_310.method_1551();
        // With no player, or while method_1493 is true, all state stays frozen, including the
        // countdown.
        if (mc.field_1724 == null || mc.method_1493()) {
            return;
        }

        // Turning rainbows off ends any active bow and forgets earlier rain, so re-enabling cannot
        // fire on a stale rain edge.
        if (!ParticularConfig.rainbows()) {
            ticksLeft = 0;
            wasRaining = false;
            return;
        }
        boolean raining = level.method_8430(1.0f) > RAIN_THRESHOLD;
        // Fires only on the single tick where rain drops from above 0.5 to not above, and then
        // only if rainedHere passes and the roll beats rainbowChance, e.g. a chance of 0.3 admits
        // about 30% of such stops.
        if (wasRaining && !raining && rainedHere(level, mc.field_1724.method_24515())
                && level.field_9229.method_43058() < ParticularConfig.COMMON.rainbowChance.get()) {
            place(level, mc);
        }
        // Stored after the check so the next tick compares against this tick's state.
        wasRaining = raining;

        // Stops at zero; render treats zero as no bow.
        if (ticksLeft > 0) {
            ticksLeft--;
        }
    }

    /**
     * Same reset as disabling the option; duration and origin stay set but go unused while
     * ticksLeft is 0.
     */
    public static void clear() {
        ticksLeft = 0;
        wasRaining = false;
    }

    private static void place(class_638 level, class_310 mc) {
        boolean tfcSky = TFC && TFCSkyCompat.rendersSky(level);
        float sunAngle = level.method_8442(1.0f);
        // The clamp keeps the asin argument inside -1..1 against rounding.
        float elevation = tfcSky
                ? TFCSkyCompat.sunElevation(level, mc.field_1724.method_24515())
                : (float) Math.asin(class_3532.method_15363(class_3532.method_15362(sunAngle), -1.0f, 1.0f));
        // A failed placement leaves any bow that is already showing untouched.
        if (elevation < DAWN_ELEVATION) {
            return; // the solar geometry puts the bow below the horizon - nothing to chase
        }
        // Capping keeps the axis no steeper than 20 degrees, e.g. an elevation of 0.5 becomes
        // 0.349.
        elevation = Math.min(elevation, MAX_SUN_ELEVATION);

        // side only flips axisX; on the TFC sky it is fixed at -1 and the horizontal direction
        // comes from yaw instead.
        float side = tfcSky
                || -class_3532.method_15374(sunAngle) < 0 ? -1.0f : 1.0f;
        axisX = -side * class_3532.method_15362(elevation);
        axisY = -class_3532.method_15374(elevation);
        // render rotates the matrix by yaw and the origin offset by -yaw, so a bow built in the
        // x-y plane turns to face the TFC azimuth.
        yaw = tfcSky
                ? TFCSkyCompat.sunAzimuth(level, mc.field_1724.method_24515()) - 1.5707964f
                : 0.0f;

        // Fixed when placed; render subtracts the camera position each frame, so the bow shifts as
        // the player moves away.
        origin = mc.field_1724.method_33571();
        // The config value is multiplied by 20 ticks, e.g. 60 gives 1200 ticks.
        duration = ParticularConfig.COMMON.rainbowDuration.get() * 20;
        ticksLeft = duration;
    }

    private static boolean rainedHere(class_638 level, class_2338 pos) {
        // Dimensions where comp_642 is false never get a bow.
        if (!level.method_8597().comp_642()) {
            return false;
        }
        if (TFC && TFCCompat.simulatesRain(level)) {
            return TFCCompat.warmEnoughToRain(level, pos); // a freezing location gets rain as snow, which leaves no bow behind
        }
        // Passes only when the precipitation method_48162 reports at this position equals
        // field_9382.
        return level.method_23753(pos).comp_349().method_48162(pos) == class_1959.class_1963.field_9382;
    }

    public static void renderAfterSky(Matrix4f frustumMatrix, float partialTick, class_4184 camera) {
        class_310 mc = class_310.method_1551();
        // TFC is checked first so TFCSkyCompat is never loaded without the mod; without the TFC
        // sky this method draws nothing.
        if (!TFC || mc.field_1687 == null || !TFCSkyCompat.rendersSky(mc.field_1687)) {
            return;
        }

        class_243 position = camera.method_19326();
        // Either check, method_28110 at the camera's block column or method_1800, suppresses the
        // bow for this frame.
        boolean foggy = mc.field_1687.method_28103().method_28110(class_3532.method_15357(position.field_1352), class_3532.method_15357(position.field_1350))
                || mc.field_1705.method_1740().method_1800();
        render(frustumMatrix, partialTick, camera, foggy);

        // restore the render state the bow changed
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    public static void render(Matrix4f frustumMatrix, float partialTick, class_4184 camera, boolean foggy) {

        // Expired or fogged bows cost nothing further.
        if (ticksLeft <= 0 || foggy) {
            return;
        }
        class_638 level = class_310.method_1551().field_1687;
        // Drawn only when the sky effects equal field_25640.
        if (level == null || level.method_28103().method_29992() != class_5294.class_5401.field_25640) {
            return;
        }
        class_5636 fog = camera.method_19334();
        // Camera fog types field_27887 and field_27885 hide the bow entirely.
        if (fog == class_5636.field_27887 || fog == class_5636.field_27885) {
            return;
        }

        boolean tfcSky = TFC && TFCSkyCompat.rendersSky(level);
        float elevation = tfcSky
                ? TFCSkyCompat.sunElevation(level, camera.method_19328())
                : (float) Math.asin(class_3532.method_15363(class_3532.method_15362(level.method_8442(partialTick)), -1.0f, 1.0f));

        float age = (duration - ticksLeft) + partialTick;
        // The lower of the fade-in and fade-out ramps wins, capped at 1; e.g. duration 1200 and
        // ticksLeft 1100 give age 100, so min(0.5, 2.75) = 0.5, and with 200 ticks left it falls
        // to 0.5 again.
        float strength = Math.min(1.0f, Math.min(age / FADE_IN_TICKS, ticksLeft / (float) FADE_OUT_TICKS));
        // Returning rain fades the bow out; full rain level zeroes it.
        strength *= 1.0f - level.method_8430(partialTick);
        // Ramps from 0 at dawn to 1 at day elevation, e.g. an elevation of 0.0349 gives 0.0698 /
        // 0.1396 = 0.5.
        strength *= class_3532.method_15363((elevation - DAWN_ELEVATION) / (DAY_ELEVATION - DAWN_ELEVATION), 0.0f, 1.0f);
        strength *= ParticularConfig.COMMON.rainbowOpacity.get().floatValue();
        if (strength <= 0.01f) {
            return;
        }

        // With a shader pack the bow is drawn additively, so the dark band and glow are skipped
        // and the spectrum gets no white lift.
        boolean additive = IrisCompat.isShaderPackInUse();

        class_243 offset = origin.method_1020(camera.method_19326()).method_1024(-yaw);
        // Copying keeps the caller's frustumMatrix unmodified by rotateY.
        Matrix4f matrix = new Matrix4f(frustumMatrix).rotateY(yaw);
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1575);
        // The up vector (-axisY, axisX) is axis rotated a quarter turn in the x-y plane, giving
        // the second in-plane direction for rings.
        Bow bow = new Bow(buffer, matrix,
                axisX, axisY, -axisY, axisX,
                (float) offset.field_1352, (float) offset.field_1351, (float) offset.field_1350,
                additive);

        // dark band between the primary and secondary bows
        if (!additive) {
            // Opacity rises from 0 at 44 degrees to its peak at the 47-degree midpoint and falls
            // back to 0 at 50.
            float darkMiddle = (PRIMARY_OUTER + SECONDARY_INNER) * 0.5f;
            float darkOpacity = strength * DARK_RATIO;
            bow.ring(PRIMARY_OUTER, darkMiddle, BLACK, 0.0f, BLACK, darkOpacity);
            bow.ring(darkMiddle, SECONDARY_INNER, BLACK, darkOpacity, BLACK, 0.0f);

            // white glow inside the primary bow
            float glowFade = strength * GLOW_RATIO;
            // Six rings span 18 to 37 degrees with alpha eased by smoothstep, so the glow starts
            // invisible and reaches glowFade at the primary bow.
            for (int i = 0; i < GLOW_RINGS; i++) {
                float a = i / (float) GLOW_RINGS;
                float b = (i + 1) / (float) GLOW_RINGS;
                bow.ring(class_3532.method_16439(a, GLOW_START, PRIMARY_INNER), class_3532.method_16439(b, GLOW_START, PRIMARY_INNER),
                        WHITE, glowFade * smoothstep(a),
                        WHITE, glowFade * smoothstep(b));
            }
            // Continues the glow under the primary bow, fading out by 38.5 degrees.
            bow.ring(PRIMARY_INNER, GLOW_END, WHITE, glowFade, WHITE, 0.0f);
        }

        float luminosity = additive ? 0 : LUMINOSITY;
        // The secondary band runs at 35% of the primary's strength with the spectrum reversed.
        spectrumBand(bow, PRIMARY_INNER, PRIMARY_OUTER, PRIMARY_RINGS, strength, false, luminosity);
        spectrumBand(bow, SECONDARY_INNER, SECONDARY_OUTER, SECONDARY_RINGS,
                strength * SECONDARY_RATIO, true, luminosity);

        // The null check covers a frame where every segment was skipped and nothing was written.
        class_9801 mesh = buffer.method_60794();
        if (mesh == null) {
            return;
        }

        // Depth writes are off so the bow never hides later geometry; culling is off so quads show
        // from either side.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        if (additive) {
            // ONE, ONE adds colour, which is why Bow.vertex scales rgb rather than alpha in this
            // mode.
            RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, WHITE_TEXTURE);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        class_286.method_43433(mesh);
        // Cull is turned back on here; depth mask and blend are left for the caller to restore.
        RenderSystem.enableCull();
    }

    private static void spectrumBand(Bow bow,
                                     float inner, float outer, int rings,
                                     float strength, boolean reversed,
                                     float luminosity) {
        float[] hue0 = new float[3];
        float[] hue1 = new float[3];
        // Each ring covers a slice from a to b of the band, e.g. 16 rings make ring 0 run from 37
        // to 37.4375 degrees.
        for (int i = 0; i < rings; i++) {
            float a = i / (float) rings;
            float b = (i + 1) / (float) rings;

            // the secondary bow mirrors the spectrum order, as nature has it
            float spectrumA = reversed ? 1.0f - a : a;
            float spectrumB = reversed ? 1.0f - b : b;
            spectrum(spectrumA, hue0, luminosity);
            spectrum(spectrumB, hue1, luminosity);
            bow.ring(class_3532.method_16439(a, inner, outer), class_3532.method_16439(b, inner, outer),
                    hue0, strength * envelope(spectrumA),
                    hue1, strength * envelope(spectrumB));
        }
    }

    /**
     * Position 0.6 lies between stops 0.52 and 0.68, so cell is 3 and t is 0.08 / 0.16 = 0.5,
     * mixing rows 3 and 4 equally; luminosity then blends toward white, e.g. 0.2 maps a channel c
     * to 0.8c + 0.2.
     */
    private static void spectrum(float position, float[] out, float luminosity) {
        int cell = 0;
        // Stopping at length - 2 keeps cell + 1 valid, so position 1.0 lands in the last cell with
        // t = 1.
        while (cell < SPECTRUM_STOPS.length - 2 && position > SPECTRUM_STOPS[cell + 1]) {
            cell++;
        }
        float t = class_3532.method_15363((position - SPECTRUM_STOPS[cell])
                / (SPECTRUM_STOPS[cell + 1] - SPECTRUM_STOPS[cell]), 0.0f, 1.0f);

        for (int i = 0; i < 3; i++) {
            float pure = class_3532.method_16439(t, SPECTRUM[cell][i], SPECTRUM[cell + 1][i]);
            out[i] = pure * (1.0f - luminosity) + luminosity;
        }
    }

    private static float envelope(float position) {
        // Fades each band's edges: rising over positions 0 to 0.25 and falling from 0.88 to 1, so
        // 0 and 1 get zero and 0.125 gets 0.5.
        return smoothstep(position / 0.25f) * (1.0f - smoothstep((position - 0.88f) / 0.12f));
    }

    private static float smoothstep(float value) {
        float t = class_3532.method_15363(value, 0.0f, 1.0f);
        // The clamped cubic 3t^2 - 2t^3 maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at
        // both ends.
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Holds everything one frame's rings share, so ring only needs radii and colours.
     */
    private record Bow(class_287 buffer, Matrix4f matrix,
                       float axisX, float axisY, float upX, float upY,
                       float offsetX, float offsetY, float offsetZ,
                       boolean additive) {

        void ring(float innerDegrees, float outerDegrees,
                  float[] rgbInner, float alphaInner,
                  float[] rgbOuter, float alphaOuter) {
            float innerAlong = class_3532.method_15362(innerDegrees * 0.017453292f);
            float innerOut = class_3532.method_15374(innerDegrees * 0.017453292f);
            float outerAlong = class_3532.method_15362(outerDegrees * 0.017453292f);
            float outerOut = class_3532.method_15374(outerDegrees * 0.017453292f);

            // Each segment that is not skipped adds one quad of four vertices, inner and outer
            // edges at angles i and i + 1, covering the full circle.
            for (int i = 0; i < SEGMENTS; i++) {
                // skip segments that lie far below the camera
                float highest = Math.max(Math.max(height(innerAlong, innerOut, i), height(outerAlong, outerOut, i)),
                        Math.max(height(innerAlong, innerOut, i + 1), height(outerAlong, outerOut, i + 1)));
                // Uses the same height formula as vertex before the sphere projection, so whole
                // quads deep below the camera are dropped.
                if (highest <= -360.0f) {
                    continue;
                }
                vertex(innerAlong, innerOut, i, rgbInner, alphaInner);
                vertex(outerAlong, outerOut, i, rgbOuter, alphaOuter);
                vertex(outerAlong, outerOut, i + 1, rgbOuter, alphaOuter);
                vertex(innerAlong, innerOut, i + 1, rgbInner, alphaInner);
            }
        }

        private float height(float along, float out, int segment) {
            return offsetY + (axisY * along + upY * SEGMENT_COS[segment] * out) * ANCHOR_DISTANCE / along;
        }

        private void vertex(float along, float out, int segment,
                            float[] rgb, float alpha) {
            // Dividing by along places each ring point ANCHOR_DISTANCE along the axis; the radii
            // used here stay well under 90 degrees, so along stays positive.
            float scale = ANCHOR_DISTANCE / along;
            float x = offsetX + (axisX * along + upX * SEGMENT_COS[segment] * out) * scale;
            float y = offsetY + (axisY * along + upY * SEGMENT_COS[segment] * out) * scale;
            float z = offsetZ + SEGMENT_SIN[segment] * out * scale;

            // Every vertex is pulled onto a sphere of RENDER_RADIUS around the camera, and
            // steepness is its vertical fraction of that radius.
            float toSphere = RENDER_RADIUS / class_3532.method_15355(x * x + y * y + z * z);
            float steepness = (y * toSphere) / RENDER_RADIUS;
            // Alpha is 0 at steepness -0.1 and full from 0.02 up, e.g. -0.04 gives 0.06 / 0.12 =
            // 0.5.
            float faded = alpha * class_3532.method_15363((steepness + HORIZON_DEPTH) / HORIZON_FADE, 0.0f, 1.0f);

            // All vertices sample the centre of the white texture, so colour comes only from the
            // vertex values.
            buffer.method_22918(matrix, x * toSphere, y * toSphere, z * toSphere).method_22913(0.5f, 0.5f);
            if (additive) {
                // additive blending: the fade goes into the colour instead of the alpha
                float light = faded * SHADER_INTENSITY;
                buffer.method_22915(rgb[0] * light, rgb[1] * light, rgb[2] * light, 1.0f);
            } else {

                buffer.method_22915(rgb[0], rgb[1], rgb[2], faded);
            }
        }
    }
}
