// Stand-in for Minecraft's ResourceKey: the typed id of a registry.
package net.minecraft.resources;

/**
 * Carries no registry name, unlike Minecraft's ResourceKey, which holds both the registry and the
 * location.
 */
public record ResourceKey<T>(Identifier location) {
}
