// Stand-in for Minecraft's SoundInstance: a sound the game is asked to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();

    /** Relative sounds play at the listener, with no position in the world. */
    boolean isRelative();

    double getX();

    double getY();

    double getZ();
}
