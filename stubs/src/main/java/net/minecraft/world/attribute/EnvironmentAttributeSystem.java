// Stand-in for Minecraft's per-level reader of environment attributes.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record EnvironmentAttributeSystem(Level level) {

    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        return attribute.compute().apply(level, pos);
    }
}
