// Stand-in for Minecraft's SimpleSoundInstance: a sound at a position, or relative to the listener.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/**
 * Unlike Minecraft's SimpleSoundInstance, this stub carries no sound source, volume, pitch or
 * attenuation, only the id, position and relative flag.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final Identifier identifier;
    private final double x;
    private final double y;
    private final double z;
    private final boolean relative;

    public SimpleSoundInstance(Identifier identifier, double x, double y, double z, boolean relative) {
        this.identifier = identifier;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }
}
