// Stand-in for Minecraft's Registries: the keys that name each registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public final class Registries {
    public static final ResourceKey<Registry<Block>> BLOCK = new ResourceKey<>(Identifier.withDefaultNamespace("block"));

    private Registries() {
    }
}
