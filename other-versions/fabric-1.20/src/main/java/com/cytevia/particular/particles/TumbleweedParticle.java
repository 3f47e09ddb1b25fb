/*
 * Builds a pair of crossed quads that is pushed steadily across the ground, spins, bounces on
 * landing and is counted in a static tally. Each tick after super.method_3070, it starts an
 * irreversible fade-out in three cases: the view entity is missing or outside RADIUS, the value
 * sampled at pos every 10 ticks drifts more than 0.4 from its spawn value, or it reaches a fluid.
 * A stall on either horizontal axis removes it outright. method_3085 lowers the tally, and
 * method_3074 emits both quads itself, flipping each one to face the camera. Gravity, spin per
 * tick and bounce come from ParticularConfig.COMMON.
 */
package com.cytevia.particular.particles;

import com.cytevia.particular.ParticularConfig;

import net.minecraft.class_1058;
import net.minecraft.class_1297;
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

public class TumbleweedParticle extends class_4003
{
    public static final int RADIUS = 25;

    private static final int LIFETIME = 250;
    private static final int FADE_IN_TICKS = 10;
    private static final float FADE_OUT_STEP = 0.05F;
    private static final float TEMPERATURE_TOLERANCE = 0.4F;
    private static final double LAUNCH_SPEED = 0.3;
    private static final double WIND_SPEED = 0.2;

    /**
     * Count shared by all instances. Each constructor raises it, method_3085 lowers it while
     * method_3086 is true and the count is positive, reset() zeroes it, and alive() reads it.
     */
    private static int alive;

    /**
     * A single mutable position reused every tick and set 0.2 below the particle, so the fluid and
     * temperature lookups use the block under it.
     */
    private final class_2338.class_2339 pos;
    /**
     * Sampled once at spawn; the fade starts when the value at pos moves more than
     * TEMPERATURE_TOLERANCE away from it.
     */
    private final float temperature;
    /**
     * Set in several places but never cleared, so once fading starts it cannot reverse.
     */
    private boolean fadingOut;

    public TumbleweedParticle(class_638 level, double x, double y, double z, class_1058 sprite, float red, float green, float blue)
    {
        super(level, x, y, z);
        this.method_3080(0.01F, 0.01F);
        this.method_18141(sprite);
        this.method_3084(red, green, blue);
        this.field_3847 = LIFETIME;
        this.field_3841 = 0.0F;
        this.field_17867 = 0.5F;
        this.field_3844 = ParticularConfig.COMMON.tumbleweedGravity.get().floatValue();
        // An initial push of 0.3 on both horizontal axes; outside fluid, each tick replaces it
        // with WIND_SPEED.
        this.field_3852 = LAUNCH_SPEED;
        this.field_3869 = 0.1;
        this.field_3850 = LAUNCH_SPEED;
        this.pos = new class_2338.class_2339(x, y, z);
        this.temperature = level.method_23753(this.pos).comp_349().method_8712();
        alive++;
    }

    public static int alive()
    {
        return alive;
    }

    public static void reset()
    {
        alive = 0;
    }

    @Override
    public void method_3070()
    {
        super.method_3070();
        if (!this.method_3086())
        {
            return;
        }
        this.pos.method_10102(this.field_3874, this.field_3854 - 0.2, this.field_3871);
        class_1297 viewEntity = class_310.method_1551().method_1560();
        // The distance is compared with RADIUS * RADIUS = 625, so the test is squared. A missing
        // view entity also starts the fade.
        if (viewEntity == null || viewEntity.method_5649(this.field_3874, this.field_3854, this.field_3871) > RADIUS * RADIUS)
        {
            this.fadingOut = true;
        }
        if (this.fadingOut)
        {
            // Falls by 0.05 per tick, so from 1.0 it drops below 0.01 and is removed after 20
            // ticks.
            this.field_3841 -= FADE_OUT_STEP;
            if (this.field_3841 < 0.01F)
            {
                this.method_3085();
                return;
            }
        }
        else
        {
            // A linear rise: 0 at tick 0, 0.5 at tick 5, and 1.0 from tick 10 on.
            this.field_3841 = Math.min(1.0F, this.field_3866 / (float) FADE_IN_TICKS);
            // Because only every tenth tick is checked, a drift can go unnoticed for up to 9
            // ticks.
            if (this.field_3866 % 10 == 0)
            {
                float temperatureDelta = this.field_3851.method_23753(this.pos).comp_349().method_8712() - this.temperature;
                if (class_3532.method_15379(temperatureDelta) > TEMPERATURE_TOLERANCE)
                {
                    this.fadingOut = true;
                }
            }
        }
        // Blocked on either horizontal axis
        if (this.field_3874 == this.field_3858 || this.field_3871 == this.field_3856)
        {
            // A coordinate equal to its previous-tick field means the horizontal push had no
            // effect. Removal here is immediate and skips the fade.
            this.method_3085();
            return;
        }
        // Sinks and fades once it reaches a fluid
        if (!this.field_3851.method_8316(this.pos).method_15769())
        {
            this.fadingOut = true;
            // The wind push is no longer reapplied from here on, and fadingOut removes it within
            // about 20 ticks.
            this.field_3844 = 0.0F;
        }
        else
        {
            // Overwritten each tick rather than added to, so the push stays at 0.2 per axis.
            this.field_3852 = WIND_SPEED;
            this.field_3850 = WIND_SPEED;
        }
        // The old angle is saved first, so method_3074 can interpolate the spin between ticks.
        this.field_3857 = this.field_3839;
        this.field_3839 += ParticularConfig.COMMON.tumbleweedRotation.get().floatValue();
        if (this.field_3845)
        {
            // On landing, field_3869 takes the configured bounce value, which sends it up again.
            this.field_3869 = ParticularConfig.COMMON.tumbleweedBounciness.get();
        }
    }

    @Override
    public void method_3085()
    {
        // The count only drops while method_3086 is true and it is above 0, so it cannot go
        // negative after reset().
        if (this.method_3086() && alive > 0)
        {
            alive--;
        }
        super.method_3085();
    }

    @Override
    public class_3999 method_18122()
    {
        return class_3999.field_17827;
    }

    @Override
    public void method_3074(class_4588 buffer, class_4184 renderInfo, float partialTicks)
    {
        Vector3f cameraPos = renderInfo.method_19326().method_46409();
        // Interpolates between the previous and current position by partialTicks, then subtracts
        // the camera position to get camera-relative coordinates.
        float renderX = (float) (class_3532.method_16436(partialTicks, this.field_3858, this.field_3874) - cameraPos.x);
        float renderY = (float) (class_3532.method_16436(partialTicks, this.field_3838, this.field_3854) - cameraPos.y);
        float renderZ = (float) (class_3532.method_16436(partialTicks, this.field_3856, this.field_3871) - cameraPos.z);
        Vector3f toCamera = new Vector3f(renderX, renderY, renderZ);
        // A yaw taken from the horizontal velocity, so both quads line up with the direction of
        // travel.
        Quaternionf heading = new Quaternionf().rotateY((float) Math.atan2(this.field_3852, this.field_3850));
        float spin = class_3532.method_16439(partialTicks, this.field_3857, this.field_3839);
        // The first quad has no extra yaw and the second is turned 90 degrees (1.5707964 rad)
        // about Y. Each then spins about a different local axis, giving a crossed shape.
        Quaternionf first = new Quaternionf(new AxisAngle4f(0.0F, 0.0F, 1.0F, 0.0F)).mul(heading).rotateX(spin);
        Quaternionf second = new Quaternionf(new AxisAngle4f(1.5707964F, 0.0F, 1.0F, 0.0F)).mul(heading).rotateZ(spin);
        this.quad(buffer, faceCamera(first, toCamera), renderX, renderY, renderZ, partialTicks);
        this.quad(buffer, faceCamera(second, toCamera), renderX, renderY, renderZ, partialTicks);
    }

    private void quad(class_4588 buffer, Quaternionf rotation, float renderX, float renderY, float renderZ, float partialTicks)
    {
        // Size and light are computed once per quad and shared by its four corners.
        float size = this.method_18132(partialTicks);
        int light = this.method_3068(partialTicks);
        // Corners with x = 1 use method_18134 and corners with x = −1 use method_18133, while y
        // selects method_18135 or method_18136, so the texture covers the whole quad.
        this.vertex(buffer, rotation, renderX, renderY, renderZ, 1.0F, -1.0F, size, this.method_18134(), this.method_18136(), light);
        this.vertex(buffer, rotation, renderX, renderY, renderZ, 1.0F, 1.0F, size, this.method_18134(), this.method_18135(), light);
        this.vertex(buffer, rotation, renderX, renderY, renderZ, -1.0F, 1.0F, size, this.method_18133(), this.method_18135(), light);
        this.vertex(buffer, rotation, renderX, renderY, renderZ, -1.0F, -1.0F, size, this.method_18133(), this.method_18136(), light);
    }

    private void vertex(class_4588 buffer, Quaternionf rotation, float renderX, float renderY, float renderZ, float cornerX, float cornerY, float size, float u, float v, int light)
    {
        // Unit corners at ±1 are rotated, scaled by size and moved to the camera-relative centre,
        // so a size of 0.5 gives a quad 1 unit across.
        Vector3f corner = new Vector3f(cornerX, cornerY, 0.0F).rotate(rotation).mul(size).add(renderX, renderY, renderZ);
        buffer.method_22912(corner.x(), corner.y(), corner.z()).method_22913(u, v).method_22915(this.field_3861, this.field_3842, this.field_3859, this.field_3841).method_22916(light).method_1344();
    }

    // Flips the quad when its front faces away from the camera
    private static Quaternionf faceCamera(Quaternionf rotation, Vector3f toCamera)
    {
        Vector3f normal = new Vector3f(0.0F, 0.0F, 1.0F).rotate(rotation).normalize();
        // toCamera points from the camera to the particle, so a positive dot product means the
        // front points away. rotation.mul changes the quaternion that was passed in, in place.
        return normal.dot(toCamera) > 0.0F ? rotation.mul(class_7833.field_40716.rotation((float) Math.PI)) : rotation;
    }
}
