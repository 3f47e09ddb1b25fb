// Stand-in for Minecraft's EnvironmentAttributes: the sun's angle, from the level's time of day.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    /**
     * Degrees the sun has turned from noon: 0 at noon (day time 6000), -90 at sunrise (0), 90 at
     * sunset (12000) and 180 at midnight (18000).
     */
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("sun_angle",
            (level, pos) -> (level.getDayTime() % 24000L) / 24000.0F * 360.0F - 90.0F);

    private EnvironmentAttributes() {
    }
}
