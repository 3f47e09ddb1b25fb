// Stand-in for RenderPearl's GpuTextureView: names a texture a shader samples, with its size.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(String label, int width, int height) {
}
