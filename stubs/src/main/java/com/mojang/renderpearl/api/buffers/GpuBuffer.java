// Stand-in for RenderPearl's GpuBuffer: a block of "GPU" memory held as real bytes in a ByteBuffer.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {

    private final String label;
    private final ByteBuffer data;
    private boolean closed;

    /** Throws IllegalArgumentException when the size is negative or too large for one ByteBuffer. */
    public GpuBuffer(String label, int usage, long size) {
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Bad buffer size " + size + " for " + label);
        }
        this.label = label;
        this.data = ByteBuffer.allocate((int) size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public long size() {
        return data.capacity();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** The whole buffer. */
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0L, size());
    }

    /** Throws IllegalArgumentException when the range lies outside the buffer. */
    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size()) {
            throw new IllegalArgumentException("Slice " + offset + "+" + length + " is outside " + label + " of size " + size());
        }
        return new GpuBufferSlice(this, offset, length);
    }

    /**
     * The buffer's bytes, little-endian, position 0 and limit the size. Writes through it change
     * the buffer.
     */
    public ByteBuffer data() {
        return data.duplicate().clear().order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + label + ", " + size() + " bytes" + (closed ? ", closed]" : "]");
    }
}
