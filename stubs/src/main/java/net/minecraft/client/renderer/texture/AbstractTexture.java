// Stand-in for Minecraft's AbstractTexture: a loaded texture's size, view and sampler, without GPU memory.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {

    private final GpuTextureView textureView;
    private final GpuSampler sampler;

    public AbstractTexture(String label, int width, int height) {
        this.textureView = new GpuTextureView(label, width, height);
        this.sampler = new GpuSampler(label);
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }

    public GpuSampler getSampler() {
        return sampler;
    }
}
