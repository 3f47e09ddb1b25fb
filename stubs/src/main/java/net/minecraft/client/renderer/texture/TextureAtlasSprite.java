// Stand-in for Minecraft's TextureAtlasSprite: a named image, read pixel by pixel.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

import net.minecraft.resources.Identifier;

/**
 * This stub sprite holds a whole image of its own, unlike Minecraft, where a sprite is a region of
 * an atlas texture with u and v bounds.
 */
public class TextureAtlasSprite {
    private final Identifier name;
    private final BufferedImage image;

    public TextureAtlasSprite(Identifier name, BufferedImage image) {
        this.name = name;
        this.image = image;
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return image.getWidth();
    }

    public int height() {
        return image.getHeight();
    }

    /** The pixel as ARGB. */
    public int getPixel(int x, int y) {
        return image.getRGB(x, y);
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
