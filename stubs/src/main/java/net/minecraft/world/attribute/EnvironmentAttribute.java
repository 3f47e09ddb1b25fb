// Stand-in for Minecraft's EnvironmentAttribute: a named value the level works out for a position.
package net.minecraft.world.attribute;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record EnvironmentAttribute<T>(String name, BiFunction<Level, BlockPos, T> compute) {
}
