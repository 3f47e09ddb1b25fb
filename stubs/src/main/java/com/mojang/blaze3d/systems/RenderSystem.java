// Stand-in for Minecraft's RenderSystem: one shared stand-in device and memory-backed uniforms and index buffers.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.buffers.IndexType;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4fc;

public final class RenderSystem {

    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL_BUFFERS = new EnumMap<>(PrimitiveTopology.class);
    private static GpuBufferSlice projection;
    private static GpuBufferSlice globals;

    private RenderSystem() {
    }

    /**
     * This stub always hands out its device; Minecraft's getDevice throws an IllegalStateException
     * before the device has been initialised.
     */
    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    /** A copy of the model-view matrix, which is the identity here. */
    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL_BUFFERS.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    /** There is nothing to compile, so the pipeline itself is returned. */
    public static RenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return pipeline;
    }

    /** Sets "Projection" (an identity matrix) and "Globals" (zeroed) on the pass. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projection == null) {
            ByteBuffer matrix = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
            putMatrix(matrix, new Matrix4f());
            projection = upload("Projection", matrix.flip());
            globals = upload("Globals", ByteBuffer.allocate(64));
        }
        pass.setUniform("Projection", projection);
        pass.setUniform("Globals", globals);
    }

    // JOML's ByteBuffer getters need direct buffers, so the floats are copied through an array.
    private static void putMatrix(ByteBuffer bytes, Matrix4fc matrix) {
        for (float value : matrix.get(new float[16])) {
            bytes.putFloat(value);
        }
    }

    private static GpuBufferSlice upload(String label, ByteBuffer bytes) {
        GpuBuffer buffer = DEVICE.createBuffer(() -> label, 0, bytes.remaining());
        DEVICE.createCommandEncoder().writeToBuffer(buffer.slice(), bytes);
        return buffer.slice();
    }

    /** Per-draw uniforms written into small buffers of their own. */
    public static final class DynamicUniforms {

        private DynamicUniforms() {
        }

        /**
         * Writes the model-view matrix (16 floats, column-major) then the colour (4 floats),
         * little-endian, into a new 80-byte buffer and returns a slice of all of it.
         */
        public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colour) {
            ByteBuffer bytes = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
            putMatrix(bytes, modelView);
            bytes.putFloat(colour.x()).putFloat(colour.y()).putFloat(colour.z()).putFloat(colour.w());
            return upload("Dynamic transforms", bytes.flip());
        }
    }

    /** An index buffer for a topology, holding the index sequence and grown when more is asked for. */
    public static final class AutoStorageIndexBuffer {

        private final PrimitiveTopology topology;
        private GpuBuffer buffer;
        private int capacity;
        private IndexType type = IndexType.SHORT;

        private AutoStorageIndexBuffer(PrimitiveTopology topology) {
            this.topology = topology;
        }

        /**
         * A buffer holding at least indexCount indices of whole quads, 0,1,2,2,3,0,4,5,6,... The
         * previous buffer is closed when it must grow.
         */
        public GpuBuffer getBuffer(int indexCount) {
            if (buffer == null || indexCount > capacity) {
                int wanted = Math.max(indexCount, capacity * 2);
                int newCapacity = (wanted + 5) / 6 * 6;
                int vertexCount = newCapacity / 6 * 4;
                IndexType newType = vertexCount > 65536 ? IndexType.INT : IndexType.SHORT;
                ByteBuffer bytes = ByteBuffer.allocate(newCapacity * newType.bytes()).order(ByteOrder.LITTLE_ENDIAN);
                // Every topology gets the quad pattern here, the topology naming only the buffer,
                // whereas Minecraft's sequential buffers generate their indices per draw mode.
                for (int i = 0; i < newCapacity; i++) {
                    if (newType == IndexType.SHORT) {
                        bytes.putShort((short) quadIndex(i));
                    } else {
                        bytes.putInt(quadIndex(i));
                    }
                }
                bytes.flip();
                if (buffer != null) {
                    buffer.close();
                }
                buffer = DEVICE.createBuffer(() -> "Auto storage index buffer " + topology, 0, bytes.remaining());
                DEVICE.createCommandEncoder().writeToBuffer(buffer.slice(), bytes);
                capacity = newCapacity;
                type = newType;
            }
            return buffer;
        }

        /** The type of the indices in the current buffer. */
        public IndexType type() {
            return type;
        }

        private static int quadIndex(int i) {
            int quad = i / 6;
            int corner = switch (i % 6) {
                case 0 -> 0;
                case 1 -> 1;
                case 2, 3 -> 2;
                case 4 -> 3;
                default -> 0;
            };
            return quad * 4 + corner;
        }
    }
}
