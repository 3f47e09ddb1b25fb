// Stand-in for Minecraft's TextureManager: loads PNGs from assets/<namespace>/<path> on the classpath and caches them.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public class TextureManager {

    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public TextureManager() {
    }

    /** Throws IllegalStateException naming the id when the resource is missing or no image. */
    public AbstractTexture getTexture(Identifier id) {
        // A missing or unreadable texture throws in this stub, while Minecraft logs the failure
        // and falls back to its missing-texture image.
        return textures.computeIfAbsent(id, TextureManager::load);
    }

    private static AbstractTexture load(Identifier id) {
        String resource = "assets/" + id.namespace() + "/" + id.path();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = TextureManager.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Missing texture " + id + " (" + resource + ")");
            }
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IllegalStateException("Texture " + id + " is not a readable image");
            }
            return new AbstractTexture(id.toString(), image.getWidth(), image.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException("Could not read texture " + id, e);
        }
    }
}
