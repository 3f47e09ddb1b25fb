// Stand-in for Minecraft's MeshData: the vertices a BufferBuilder built, held until closed.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Unlike Minecraft's MeshData, this one carries no index buffer and offers no quad sorting.
 */
public class MeshData implements AutoCloseable {

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, PrimitiveTopology topology) {
    }

    private final ByteBufferBuilder owner;
    private final ByteBuffer vertices;
    private final DrawState drawState;
    private boolean closed;

    MeshData(ByteBufferBuilder owner, ByteBuffer vertices, DrawState drawState) {
        this.owner = owner;
        this.vertices = vertices;
        this.drawState = drawState;
    }

    /**
     * The encoded vertices, little-endian, position 0 and limit vertexCount * vertex size. Throws
     * IllegalStateException once closed, because the memory is then reused.
     */
    public ByteBuffer vertexBuffer() {
        if (closed) {
            throw new IllegalStateException("MeshData is closed");
        }
        return vertices.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    public DrawState drawState() {
        return drawState;
    }

    /** Releases the scratch memory for the next build. Closing twice does nothing. */
    @Override
    public void close() {
        if (!closed) {
            closed = true;
            owner.release();
        }
    }
}
