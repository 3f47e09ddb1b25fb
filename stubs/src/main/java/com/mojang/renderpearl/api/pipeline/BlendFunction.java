// Stand-in for RenderPearl's BlendFunction: names how a pipeline blends its output with the target.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    /** Source alpha over one minus source alpha. */
    TRANSLUCENT,
    /** Source added to destination. */
    ADDITIVE
}
