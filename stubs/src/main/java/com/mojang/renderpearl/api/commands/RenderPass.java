// Stand-in for RenderPearl's RenderPass: records what it is given instead of drawing, so tests can read it.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.buffers.IndexType;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RenderPass {

    /** A texture uniform: the view and the sampler it is read with. */
    public record TextureBinding(GpuTextureView textureView, GpuSampler sampler) {
    }

    private RenderPipeline pipeline;
    private final Map<String, Object> uniforms = new LinkedHashMap<>();
    private final Map<Integer, GpuBufferSlice> vertexBuffers = new HashMap<>();
    private GpuBuffer indexBuffer;
    private IndexType indexType;
    private final List<Integer> drawnIndexCounts = new ArrayList<>();

    public RenderPass() {
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = Objects.requireNonNull(pipeline, "pipeline");
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        Objects.requireNonNull(slice, name);
        requireOpen(slice.buffer(), name);
        uniforms.put(name, slice);
    }

    public void setUniform(String name, GpuTextureView textureView, GpuSampler sampler) {
        uniforms.put(name, new TextureBinding(Objects.requireNonNull(textureView, name), Objects.requireNonNull(sampler, name)));
    }

    public void setVertexBuffer(int slot, GpuBufferSlice slice) {
        Objects.requireNonNull(slice, "vertex buffer");
        requireOpen(slice.buffer(), "vertex buffer");
        vertexBuffers.put(slot, slice);
    }

    public void setIndexBuffer(GpuBuffer buffer, IndexType type) {
        requireOpen(Objects.requireNonNull(buffer, "index buffer"), "index buffer");
        this.indexBuffer = buffer;
        this.indexType = Objects.requireNonNull(type, "index type");
    }

    /**
     * Records the index count. Throws IllegalStateException when no pipeline or index buffer is
     * set, or when the index buffer holds fewer than firstIndex + indexCount indices.
     */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        if (pipeline == null) {
            throw new IllegalStateException("drawIndexed without a pipeline");
        }
        if (indexBuffer == null) {
            throw new IllegalStateException("drawIndexed without an index buffer");
        }
        long needed = ((long) firstIndex + indexCount) * indexType.bytes();
        if (needed > indexBuffer.size()) {
            throw new IllegalStateException("Index buffer of " + indexBuffer.size() + " bytes is too small for " + (firstIndex + indexCount) + " indices");
        }
        drawnIndexCounts.add(indexCount);
    }

    /** The pipeline last set, or null. */
    public RenderPipeline getPipeline() {
        return pipeline;
    }

    /** The names of all uniforms set, in the order first set. */
    public Set<String> getUniformNames() {
        return Collections.unmodifiableSet(uniforms.keySet());
    }

    /** The value set for a uniform: a GpuBufferSlice or a TextureBinding, or null when unset. */
    public Object getUniform(String name) {
        return uniforms.get(name);
    }

    /** The vertex buffer slice set for slot 0, or null. */
    public GpuBufferSlice getVertexBuffer() {
        return vertexBuffers.get(0);
    }

    public GpuBufferSlice getVertexBuffer(int slot) {
        return vertexBuffers.get(slot);
    }

    public GpuBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    /** The index count of each drawIndexed call, in order. */
    public List<Integer> getDrawnIndexCounts() {
        return Collections.unmodifiableList(drawnIndexCounts);
    }

    private static void requireOpen(GpuBuffer buffer, String what) {
        if (buffer.isClosed()) {
            throw new IllegalStateException("Closed " + buffer + " used as " + what);
        }
    }
}
