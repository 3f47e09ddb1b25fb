// Stand-in for Minecraft's SkyRenderer: empty, it only exists as the target of the mod's sky mixin.
package net.minecraft.client.renderer;

public class SkyRenderer {
}
