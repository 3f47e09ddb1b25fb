// Stand-in for RenderPearl's BindGroupLayout: a named group of uniforms or samplers a pipeline binds.
package com.mojang.renderpearl.api.pipeline;

public record BindGroupLayout(String name) {
}
