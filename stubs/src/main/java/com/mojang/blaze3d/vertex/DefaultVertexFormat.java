// Stand-in for Minecraft's DefaultVertexFormat: the vertex formats the mod uses.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {

    /** Position (3 floats), uv (2 floats), colour (4 bytes RGBA): 24 bytes. */
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color",
        VertexFormat.Element.POSITION, VertexFormat.Element.UV, VertexFormat.Element.COLOR);

    private DefaultVertexFormat() {
    }
}
