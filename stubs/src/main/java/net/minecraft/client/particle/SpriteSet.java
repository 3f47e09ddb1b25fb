// Stand-in for Minecraft's SpriteSet: the sprites listed in a particle type's JSON.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    /** The sprite for the given point of a life, the first at age 0 and the last at age == lifetime. */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();

    static SpriteSet of(List<TextureAtlasSprite> sprites) {
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return sprites.get(age * (sprites.size() - 1) / lifetime);
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprites.get(random.nextInt(sprites.size()));
            }

            @Override
            public TextureAtlasSprite first() {
                return sprites.get(0);
            }
        };
    }
}
