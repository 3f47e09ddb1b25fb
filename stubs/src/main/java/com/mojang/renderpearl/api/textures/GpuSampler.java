// Stand-in for RenderPearl's GpuSampler: names how a texture is sampled.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(String label) {
}
