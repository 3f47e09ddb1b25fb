// Stand-in for RenderPearl's IndexType: the width of each entry in an index buffer.
package com.mojang.renderpearl.api.buffers;

public enum IndexType {
    SHORT(2),
    INT(4);

    private final int bytes;

    IndexType(int bytes) {
        this.bytes = bytes;
    }

    public int bytes() {
        return bytes;
    }
}
