// Stand-in for Minecraft's VertexFormat: a named list of vertex elements and the bytes each vertex takes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class VertexFormat {

    /** An element of a vertex and its size in bytes. */
    public enum Element {
        /** Three floats. */
        POSITION(12),
        /** Two floats. */
        UV(8),
        /** Four unsigned bytes, RGBA. */
        COLOR(4);

        private final int bytes;

        Element(int bytes) {
            this.bytes = bytes;
        }

        public int bytes() {
            return bytes;
        }
    }

    private final String name;
    private final List<Element> elements;
    private final int vertexSize;

    public VertexFormat(String name, Element... elements) {
        this.name = name;
        this.elements = List.of(elements);
        int size = 0;
        for (Element element : elements) {
            size += element.bytes();
        }
        this.vertexSize = size;
    }

    public List<Element> getElements() {
        return elements;
    }

    /** Bytes per vertex. */
    public int getVertexSize() {
        return vertexSize;
    }

    /** Byte offset of the element within a vertex, or -1 when the format lacks it. */
    public int offsetOf(Element element) {
        int offset = 0;
        for (Element e : elements) {
            if (e == element) {
                return offset;
            }
            offset += e.bytes();
        }
        return -1;
    }

    @Override
    public String toString() {
        return name;
    }
}
