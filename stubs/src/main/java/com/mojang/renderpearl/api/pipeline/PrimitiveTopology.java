// Stand-in for RenderPearl's PrimitiveTopology: how vertices are grouped into primitives.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    /** Four vertices per quad, drawn as two triangles through an index buffer. */
    QUADS
}
