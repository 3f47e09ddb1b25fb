// Stand-in for RenderPearl's ColorTargetState: the blending used for a pipeline's colour output.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
