// Stand-in for RenderPearl's GpuDevice: hands out memory-backed buffers and command encoders.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;

import java.util.function.Supplier;

public class GpuDevice {

    private final CommandEncoder encoder = new CommandEncoder();

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }
}
