// Stand-in for RenderPearl's RenderPass: records what it is given instead of drawing, for a run to read.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.buffers.IndexType;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenderPass {
    private RenderPipeline pipeline;
    private final Map<String, Object> uniforms = new HashMap<>();
    private GpuBufferSlice vertexBuffer;
    private GpuBuffer indexBuffer;
    private IndexType indexType;
    private final List<Integer> drawnIndexCounts = new ArrayList<>();

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    public void setUniform(String name, GpuTextureView textureView, GpuSampler sampler) {
        uniforms.put(name, textureView);
    }

    public void setVertexBuffer(int slot, GpuBufferSlice slice) {
        if (slot == 0) {
            vertexBuffer = slice;
        }
    }

    public void setIndexBuffer(GpuBuffer buffer, IndexType type) {
        this.indexBuffer = buffer;
        this.indexType = type;
    }

    /** Records the index count; throws when nothing is bound or the index buffer holds too few indices. */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        if (pipeline == null || indexBuffer == null || vertexBuffer == null || indexBuffer.isClosed()) {
            throw new IllegalStateException("drawIndexed without a pipeline, vertex buffer or open index buffer");
        }
        if (((long) firstIndex + indexCount) * indexType.bytes() > indexBuffer.size()) {
            throw new IllegalStateException("Index buffer too small for " + (firstIndex + indexCount) + " indices");
        }
        drawnIndexCounts.add(indexCount);
    }

    /** The pipeline last set, or null. */
    public RenderPipeline getPipeline() {
        return pipeline;
    }

    /** The vertex buffer slice set for slot 0, or null. */
    public GpuBufferSlice getVertexBuffer() {
        return vertexBuffer;
    }

    /** The index count of each drawIndexed call, in order. */
    public List<Integer> getDrawnIndexCounts() {
        return List.copyOf(drawnIndexCounts);
    }
}
