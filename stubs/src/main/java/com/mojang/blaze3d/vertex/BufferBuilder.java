// Stand-in for Minecraft's BufferBuilder: encodes vertices into a ByteBufferBuilder and builds a MeshData.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.Set;

public class BufferBuilder {

    private final ByteBufferBuilder memory;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private final int uvOffset;
    private final int colorOffset;
    private int start = -1;
    private int vertexCount;
    // Offset of the vertex being written, or -1 before the first addVertex.
    private int vertexOffset = -1;
    private final Set<VertexFormat.Element> missing = EnumSet.noneOf(VertexFormat.Element.class);
    private boolean built;

    public BufferBuilder(ByteBufferBuilder memory, PrimitiveTopology topology, VertexFormat format) {
        this.memory = memory;
        this.topology = topology;
        this.format = format;
        this.uvOffset = format.offsetOf(VertexFormat.Element.UV);
        this.colorOffset = format.offsetOf(VertexFormat.Element.COLOR);
    }

    /**
     * Starts a vertex at the given position. Throws IllegalStateException when the previous vertex
     * lacks an element of the format, or after the mesh was built.
     */
    public BufferBuilder addVertex(float x, float y, float z) {
        if (built) {
            throw new IllegalStateException("BufferBuilder was already built");
        }
        checkComplete();
        int offset = memory.reserve(format.getVertexSize());
        if (start < 0) {
            start = offset;
        }
        vertexOffset = offset;
        vertexCount++;
        missing.addAll(format.getElements());
        int position = format.offsetOf(VertexFormat.Element.POSITION);
        if (position >= 0) {
            ByteBuffer data = memory.data();
            data.putFloat(offset + position, x);
            data.putFloat(offset + position + 4, y);
            data.putFloat(offset + position + 8, z);
            missing.remove(VertexFormat.Element.POSITION);
        }
        return this;
    }

    /** Sets the current vertex's texture coordinates; ignored when the format has none. */
    public BufferBuilder setUv(float u, float v) {
        requireVertex();
        if (uvOffset >= 0) {
            ByteBuffer data = memory.data();
            data.putFloat(vertexOffset + uvOffset, u);
            data.putFloat(vertexOffset + uvOffset + 4, v);
            missing.remove(VertexFormat.Element.UV);
        }
        return this;
    }

    /**
     * Sets the current vertex's colour as four bytes R, G, B, A, each channel clamped to 0..1 and
     * rounded to 0..255. Ignored when the format has no colour.
     */
    public BufferBuilder setColor(float r, float g, float b, float a) {
        requireVertex();
        if (colorOffset >= 0) {
            ByteBuffer data = memory.data();
            data.put(vertexOffset + colorOffset, toByte(r));
            data.put(vertexOffset + colorOffset + 1, toByte(g));
            data.put(vertexOffset + colorOffset + 2, toByte(b));
            data.put(vertexOffset + colorOffset + 3, toByte(a));
            missing.remove(VertexFormat.Element.COLOR);
        }
        return this;
    }

    /**
     * Builds the mesh, drawn as quads of six indices each. Throws IllegalStateException when no vertex was added, when the last vertex
     * is incomplete, or when already built.
     */
    public MeshData buildOrThrow() {
        if (built) {
            throw new IllegalStateException("BufferBuilder was already built");
        }
        if (vertexCount == 0) {
            throw new IllegalStateException("BufferBuilder has no vertices");
        }
        checkComplete();
        built = true;
        // The index count is six per four vertices for any topology here, whereas Minecraft takes
        // it from the draw mode, which gives one index per vertex for triangles.
        int indexCount = vertexCount / 4 * 6;
        MeshData.DrawState state = new MeshData.DrawState(format, vertexCount, indexCount, topology);
        return new MeshData(memory, memory.build(start), state);
    }

    private void requireVertex() {
        if (vertexOffset < 0 || built) {
            throw new IllegalStateException("Not building a vertex");
        }
    }

    private void checkComplete() {
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Vertex " + (vertexCount - 1) + " is missing " + missing);
        }
    }

    private static byte toByte(float channel) {
        float clamped = Math.max(0.0F, Math.min(1.0F, channel));
        return (byte) Math.round(clamped * 255.0F);
    }
}
