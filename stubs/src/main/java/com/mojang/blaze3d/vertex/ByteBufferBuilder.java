// Stand-in for Minecraft's ByteBufferBuilder: growable scratch memory that BufferBuilders write into and reuse.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder {

    private ByteBuffer data;
    private int used;
    // True while a built MeshData still holds the written bytes.
    private boolean resultOpen;

    public ByteBufferBuilder(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Negative capacity " + initialCapacity);
        }
        this.data = ByteBuffer.allocate(initialCapacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Reserves bytes at the end of the written region, growing the memory as needed, and returns
     * their offset. Throws IllegalStateException while a built mesh is still open.
     */
    int reserve(int bytes) {
        // Minecraft's builder keeps appending after a built result and counts the open ones; this
        // stub refuses to reserve until its one result is released.
        if (resultOpen) {
            throw new IllegalStateException("The previous mesh must be closed before building another");
        }
        int needed = used + bytes;
        if (needed > data.capacity()) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max(needed, data.capacity() * 2)).order(ByteOrder.LITTLE_ENDIAN);
            grown.put(data.duplicate().position(0).limit(used));
            data = grown;
        }
        int offset = used;
        used = needed;
        return offset;
    }

    /** The memory written so far; valid until the next reserve, which may replace it. */
    ByteBuffer data() {
        return data;
    }

    /** Hands out the bytes from start to the end of the written region, little-endian, until release(). */
    ByteBuffer build(int start) {
        if (resultOpen) {
            throw new IllegalStateException("The previous mesh must be closed before building another");
        }
        resultOpen = true;
        return data.duplicate().position(start).limit(used).slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Frees the memory for reuse once the built mesh is closed. */
    void release() {
        resultOpen = false;
        used = 0;
    }
}
