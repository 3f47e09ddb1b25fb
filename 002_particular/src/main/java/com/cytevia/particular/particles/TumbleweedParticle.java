package com.cytevia.particular.particles;

import com.cytevia.particular.ParticularConfig;

import net.minecraft.class_1058;
import net.minecraft.class_1297;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class TumbleweedParticle extends class_4003 {

    public static final int RADIUS = 25;
    private static final int LIFETIME = 250;
    private static final int FADE_IN_TICKS = 10;
    private static final float FADE_OUT_STEP = 0.05F;
    private static final float TEMPERATURE_TOLERANCE = 0.4F;
    private static final double LAUNCH_SPEED = 0.3;
    private static final double WIND_SPEED = 0.2;

    private static int alive;

    private final class_2338.class_2339 pos;
    private final float temperature;
    private boolean fadingOut;

    public TumbleweedParticle(class_638 level, double x, double y, double z, class_1058 sprite, float red, float green, float blue) {
        super(level, x, y, z);
        method_3080(0.01F, 0.01F);
        method_18141(sprite);
        method_3084(red, green, blue);

        this.field_3847 = LIFETIME;
        this.field_3841 = 0.0F;
        this.field_17867 = 0.5F;

        this.field_3844 = ParticularConfig.COMMON.tumbleweedGravity.get().floatValue();
        this.field_3852 = LAUNCH_SPEED;
        this.field_3869 = 0.1;
        this.field_3850 = LAUNCH_SPEED;

        this.pos = new class_2338.class_2339(x, y, z);
        this.temperature = ((class_1959) level.method_23753(this.pos).comp_349()).method_8712();
        alive++;
    }

    public static int alive() {
        return alive;
    }

    public static void reset() {
        alive = 0;
    }

    @Override
    public void method_3070() {
        super.method_3070();
        if (!method_3086()) {
            return;
        }

        // The reused mutable position samples 0.2 below the particle for the fluid and biome
        // checks.
        this.pos.method_10102(this.field_3874, this.field_3854 - 0.2, this.field_3871);

        class_1297 camera = class_310.method_1551().method_1560();
        // 625 is RADIUS squared (25 × 25), so a camera more than 25 blocks away starts the
        // fade-out, as does having no camera entity.
        if (camera == null || camera.method_5649(this.field_3874, this.field_3854, this.field_3871) > 625.0) {
            this.fadingOut = true;
        }

        if (this.fadingOut) {
            this.field_3841 -= FADE_OUT_STEP;
            // Stepping down by 0.05 from full opacity takes about 20 ticks to fall below 0.01.
            if (this.field_3841 < 0.01F) {
                method_3085();
                return;
            }
        } else {
            // Opacity ramps up with age and is capped at 1, e.g. 0.5 at tick 5 and 1 from tick 10
            // on.
            this.field_3841 = Math.min(1.0F, (float) this.field_3866 / FADE_IN_TICKS);
            // Every 10 ticks the local biome temperature is compared with the one at spawn, and a
            // difference over 0.4 starts the fade-out.
            if (this.field_3866 % FADE_IN_TICKS == 0 && class_3532.method_15379(((class_1959) this.field_3851.method_23753(this.pos).comp_349()).method_8712() - temperature) > TEMPERATURE_TOLERANCE) {
                this.fadingOut = true;
            }
        }

        // If either horizontal coordinate matches its previous-tick value, the particle is removed
        // at once without fading.
        if (this.field_3874 == this.field_3858 || this.field_3871 == this.field_3856) {
            method_3085();
            return;
        }

        // In a fluid the tumbleweed stops falling and fades out; otherwise the wind keeps it rolling.
        if (!this.field_3851.method_8316(this.pos).method_15769()) {
            this.fadingOut = true;
            this.field_3844 = 0.0F;
        } else {
            this.field_3852 = WIND_SPEED;
            this.field_3850 = WIND_SPEED;
        }

        // The previous spin is kept so rendering can interpolate between ticks.
        this.field_3857 = this.field_3839;
        this.field_3839 += ParticularConfig.COMMON.tumbleweedRotation.get().floatValue();

        if (this.field_3845) {
            this.field_3869 = ParticularConfig.COMMON.tumbleweedBounciness.get();
        }
    }

    @Override
    public void method_3085() {
        // Decrementing only while still alive and above zero keeps a repeated removal, or one
        // after reset, from driving the count negative.
        if (method_3086() && alive > 0) {
            alive--;
        }
        super.method_3085();
    }

    public class_3999 method_18122() {
        return class_3999.field_17827;
    }

    @Override
    public void method_3074(class_4588 buffer, class_4184 camera, float partialTicks) {
        Vector3f cameraPos = camera.method_19326().method_46409();
        float renderX = (float) (class_3532.method_16436(partialTicks, this.field_3858, this.field_3874) - cameraPos.x);
        float renderY = (float) (class_3532.method_16436(partialTicks, this.field_3838, this.field_3854) - cameraPos.y);
        float renderZ = (float) (class_3532.method_16436(partialTicks, this.field_3856, this.field_3871) - cameraPos.z);
        Vector3f toCamera = new Vector3f(renderX, renderY, renderZ);

        Quaternionf heading = new Quaternionf().rotateY((float) Math.atan2(this.field_3852, this.field_3850));
        float spin = class_3532.method_16439(partialTicks, this.field_3857, this.field_3839);

        Quaternionf first = new Quaternionf(new AxisAngle4f(0.0F, 0.0F, 1.0F, 0.0F)).mul(heading).rotateX(spin);
        // The second quad is turned a further quarter turn about Y, so the two quads cross.
        Quaternionf second = new Quaternionf(new AxisAngle4f(1.5707964F, 0.0F, 1.0F, 0.0F)).mul(heading).rotateZ(spin);

        method_60374(buffer, faceCamera(first, toCamera), renderX, renderY, renderZ, partialTicks);
        method_60374(buffer, faceCamera(second, toCamera), renderX, renderY, renderZ, partialTicks);
    }

    private static Quaternionf faceCamera(Quaternionf rotation, Vector3f toCamera) {
        // Flip the quad so its front normal points toward the camera.
        Vector3f normal = new Vector3f(0.0F, 0.0F, 1.0F).rotate(rotation).normalize();
        // A half turn flips the quad when its normal faces the camera.
        return normal.dot(toCamera) > 0.0F ? rotation.mul(class_7833.field_40716.rotation(3.1415927F)) : rotation;
    }
}
