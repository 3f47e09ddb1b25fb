// Stand-in for RenderPearl's RenderPipeline: an immutable description of how to draw, kept for inspection.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {

    private final Identifier location;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final String vertexShader;
    private final String fragmentShader;
    private final ColorTargetState colorTargetState;
    private final Map<Integer, VertexFormat> vertexBindings;
    private final PrimitiveTopology primitiveTopology;
    private final DepthStencilState depthStencilState;
    private final boolean cull;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.bindGroupLayouts = List.copyOf(builder.bindGroupLayouts);
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.colorTargetState = builder.colorTargetState;
        this.vertexBindings = Map.copyOf(builder.vertexBindings);
        this.primitiveTopology = builder.primitiveTopology;
        this.depthStencilState = builder.depthStencilState;
        this.cull = builder.cull;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getLocation() {
        return location;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    /** The blend function of the colour target, or null when none was given. */
    public BlendFunction getBlendFunction() {
        return colorTargetState == null ? null : colorTargetState.blendFunction();
    }

    /** The vertex format bound at the given slot, or null when the slot is unused. */
    public VertexFormat getVertexFormat(int binding) {
        return vertexBindings.get(binding);
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return primitiveTopology;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public boolean isCull() {
        return cull;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    public static final class Builder {

        private Identifier location;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private String vertexShader;
        private String fragmentShader;
        private ColorTargetState colorTargetState;
        private final Map<Integer, VertexFormat> vertexBindings = new TreeMap<>();
        private PrimitiveTopology primitiveTopology = PrimitiveTopology.TRIANGLES;
        private DepthStencilState depthStencilState;
        private boolean cull = true;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            this.bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withVertexShader(String shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(String shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            this.vertexBindings.put(binding, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        /** Throws IllegalStateException when no location was given. */
        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("A render pipeline needs a location");
            }
            return new RenderPipeline(this);
        }
    }
}
