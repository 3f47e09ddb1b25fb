// Stand-in for Minecraft's ClientboundLevelParticlesPacket: the server asks for a burst of particles.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z,
                                              float xDist, float yDist, float zDist, float xMaxSpeed, int count) {
}
