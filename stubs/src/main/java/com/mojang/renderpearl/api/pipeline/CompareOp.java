// Stand-in for RenderPearl's CompareOp: the depth comparison a pipeline uses.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    GREATER_THAN_OR_EQUAL
}
