// Stand-in for Minecraft's ClientPacketListener: only named by the mod's mixin and the disconnect event.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
