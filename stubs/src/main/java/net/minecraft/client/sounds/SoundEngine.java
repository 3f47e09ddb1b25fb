// Stand-in for Minecraft's SoundEngine: only named by the mod's mixin, with the result type of play.
package net.minecraft.client.sounds;

public class SoundEngine {

    public enum PlayResult { STARTED, STARTED_SILENTLY, NOT_STARTED }
}
