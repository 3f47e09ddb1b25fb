// Stand-in for RenderPearl's CommandEncoder: copies bytes straight into a stand-in GpuBuffer.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public class CommandEncoder {

    /**
     * Copies the remaining bytes of data into the slice's buffer at the slice's offset. The
     * position of data is left unchanged. Throws IllegalArgumentException when the data is larger
     * than the slice or the buffer is closed.
     */
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        GpuBuffer buffer = slice.buffer();
        if (buffer.isClosed()) {
            throw new IllegalArgumentException("Cannot write to closed " + buffer);
        }
        if (data.remaining() > slice.length()) {
            throw new IllegalArgumentException(data.remaining() + " bytes do not fit a slice of " + slice.length() + " bytes of " + buffer);
        }
        ByteBuffer target = buffer.data();
        target.position((int) slice.offset());
        target.put(data.duplicate());
    }
}
