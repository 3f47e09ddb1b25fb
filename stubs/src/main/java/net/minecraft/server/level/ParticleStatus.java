// Stand-in for Minecraft's ParticleStatus: the player's particle setting.
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
