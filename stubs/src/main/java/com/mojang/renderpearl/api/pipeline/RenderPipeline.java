// Stand-in for RenderPearl's RenderPipeline: a description of how to draw. Nothing is drawn by
// the stand-in, so the pipeline keeps only its location and blend function for a run to read.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {

    private final Identifier location;
    private final BlendFunction blendFunction;

    private RenderPipeline(Identifier location, BlendFunction blendFunction) {
        this.location = location;
        this.blendFunction = blendFunction;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getLocation() {
        return location;
    }

    /** The blend function of the colour target, or null when none was given. */
    public BlendFunction getBlendFunction() {
        return blendFunction;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    public static final class Builder {
        private Identifier location;
        private BlendFunction blendFunction;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            return this;
        }

        public Builder withVertexShader(String shader) {
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.blendFunction = state.blendFunction();
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        /** Throws IllegalStateException when no location was given. */
        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("A render pipeline needs a location");
            }
            return new RenderPipeline(location, blendFunction);
        }
    }
}
