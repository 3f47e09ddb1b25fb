// Stand-in for Minecraft's Identifier: a namespaced id such as "minecraft:sand".
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, "[a-z0-9_.-]+") || !valid(path, "[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Bad identifier: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    /** Reads "namespace:path" or a bare path in the minecraft namespace; null when it is no valid id. */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        return valid(namespace, "[a-z0-9_.-]+") && valid(path, "[a-z0-9_./-]+") ? new Identifier(namespace, path) : null;
    }

    private static boolean valid(String part, String pattern) {
        return part.matches(pattern);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
