/*
 * Owns the mod's particle textures on the client. The static block builds a fixed list of resource
 * locations, and init registers an instance on the Forge event bus. The pre-stitch handler then
 * adds each location to the atlas, and the post-stitch handler looks the sprites back up and
 * stores them in static fields served by the getters. Until the first post-stitch event every
 * getter returns null. Each stitch replaces all fields and empties the TextureCache and
 * LeafColorUtil caches, whose data came from the previous sprites.
 */
package com.cytevia.particular.client;

import com.cytevia.particular.util.TextureCache;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class ParticleSprites {

    /**
     * Array lengths fix how many numbered frames are registered and resolved for each effect; a
     * texture must exist for every index.
     */
    private static final ResourceLocation[] CASCADE_LOCS = new ResourceLocation[12];
    private static final ResourceLocation[] WATER_RIPPLE_LOCS = new ResourceLocation[7];
    private static final ResourceLocation[] WATER_SPLASH_LOCS = new ResourceLocation[9];
    private static final ResourceLocation[] WATER_SPLASH_FOAM_LOCS = new ResourceLocation[9];
    private static final ResourceLocation[] WATER_SPLASH_RING_LOCS = new ResourceLocation[9];
    private static final ResourceLocation[] ENDER_BUBBLE_POP_LOCS = new ResourceLocation[5];
    private static final ResourceLocation[] OAK_LEAF_LOCS = new ResourceLocation[6];
    private static final ResourceLocation[] BIRCH_LEAF_LOCS = new ResourceLocation[6];
    private static final ResourceLocation[] SPRUCE_LEAF_LOCS = new ResourceLocation[2];
    private static final ResourceLocation[] JUNGLE_LEAF_LOCS = new ResourceLocation[3];
    private static final ResourceLocation[] ACACIA_LEAF_LOCS = new ResourceLocation[2];
    private static final ResourceLocation[] MANGROVE_LEAF_LOCS = new ResourceLocation[6];
    private static ResourceLocation ENDER_BUBBLE_LOC;
    private static ResourceLocation FIREFLY_LOC;

    private static ResourceLocation CUBOID_LOC;

    private static ResourceLocation GENERIC_0_LOC;

    private static ResourceLocation CAVE_DUST_LOC;

    private static final String PREFIX = "particular:particle/";

    static {
        // Cascade and ender bubble pop frames are numbered from 0, for example cascade_0 to
        // cascade_11; the other sequences start at 1.
        for (int i = 0; i < 12; i++) {
            CASCADE_LOCS[i] = new ResourceLocation("particular", "particle/cascade_" + i);
        }
        for (int i = 0; i < 7; i++) {
            WATER_RIPPLE_LOCS[i] = new ResourceLocation("particular", "particle/water_ripple_" + (i + 1));
        }
        for (int i = 0; i < 9; i++) {
            WATER_SPLASH_LOCS[i] = new ResourceLocation("particular", "particle/water_splash_" + (i + 1));
        }
        for (int i = 0; i < 9; i++) {
            WATER_SPLASH_FOAM_LOCS[i] = new ResourceLocation("particular", "particle/water_splash_foam_" + (i + 1));
        }
        for (int i = 0; i < 9; i++) {
            WATER_SPLASH_RING_LOCS[i] = new ResourceLocation("particular", "particle/water_splash_ring_" + (i + 1));
        }
        for (int i = 0; i < 5; i++) {
            ENDER_BUBBLE_POP_LOCS[i] = new ResourceLocation("particular", "particle/ender_bubble_pop_" + i);
        }
        fillLeaf(OAK_LEAF_LOCS, "oak_leaf");
        fillLeaf(BIRCH_LEAF_LOCS, "birch_leaf");
        fillLeaf(SPRUCE_LEAF_LOCS, "spruce_leaf");
        fillLeaf(JUNGLE_LEAF_LOCS, "jungle_leaf");
        fillLeaf(ACACIA_LEAF_LOCS, "acacia_leaf");
        fillLeaf(MANGROVE_LEAF_LOCS, "mangrove_leaf");
        ENDER_BUBBLE_LOC = new ResourceLocation("particular", "particle/ender_bubble");
        FIREFLY_LOC = new ResourceLocation("particular", "particle/firefly");
        CUBOID_LOC = new ResourceLocation("particular", "particle/cuboid");
        GENERIC_0_LOC = new ResourceLocation("particular", "particle/generic_0");
        CAVE_DUST_LOC = new ResourceLocation("particular", "particle/cave_dust");
    }

    /**
     * Names each slot from 1 up to the array length; for example, the two spruce slots become
     * particular:particle/spruce_leaf_1 and particular:particle/spruce_leaf_2.
     */
    private static void fillLeaf(ResourceLocation[] locs, String name) {
        for (int i = 0; i < locs.length; i++) {
            locs[i] = new ResourceLocation("particular", "particle/" + name + "_" + (i + 1));
        }
    }

    /**
     * The sprite fields mirror the location fields one for one and are null until the first
     * post-stitch event.
     */
    private static TextureAtlasSprite[] cascadeSprites;
    private static TextureAtlasSprite[] waterRippleSprites;
    private static TextureAtlasSprite[] waterSplashSprites;
    private static TextureAtlasSprite[] waterSplashFoamSprites;
    private static TextureAtlasSprite[] waterSplashRingSprites;
    private static TextureAtlasSprite[] enderBubblePopSprites;
    private static TextureAtlasSprite[] oakLeafSprites;
    private static TextureAtlasSprite[] birchLeafSprites;
    private static TextureAtlasSprite[] spruceLeafSprites;
    private static TextureAtlasSprite[] jungleLeafSprites;
    private static TextureAtlasSprite[] acaciaLeafSprites;
    private static TextureAtlasSprite[] mangroveLeafSprites;
    private static TextureAtlasSprite enderBubbleSprite;
    private static TextureAtlasSprite fireflySprite;

    private static TextureAtlasSprite cuboidSprite;

    private static TextureAtlasSprite generic0Sprite;

    private static TextureAtlasSprite caveDustSprite;

    /**
     * The handlers are instance methods, so an instance, not the class, has to be registered for
     * them to receive events.
     */
    public static void init() {
        MinecraftForge.EVENT_BUS.register(new ParticleSprites());
    }

    @SubscribeEvent
    public void onTextureStitchPre(TextureStitchEvent.Pre event) {
        TextureMap map = event.getMap();
        // Only the map with base path "textures" is used; stitch events for any other map are
        // ignored here and in the post handler.
        if (!"textures".equals(map.getBasePath())) {
            return;
        }
        for (ResourceLocation loc : CASCADE_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : WATER_RIPPLE_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : WATER_SPLASH_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : WATER_SPLASH_FOAM_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : WATER_SPLASH_RING_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : ENDER_BUBBLE_POP_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : OAK_LEAF_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : BIRCH_LEAF_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : SPRUCE_LEAF_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : JUNGLE_LEAF_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : ACACIA_LEAF_LOCS) {
            map.func_174942_a(loc);
        }
        for (ResourceLocation loc : MANGROVE_LEAF_LOCS) {
            map.func_174942_a(loc);
        }
        // These are the single-sprite locations; any location added to this class needs a line
        // here and a matching lookup in the post handler.
        map.func_174942_a(ENDER_BUBBLE_LOC);
        map.func_174942_a(FIREFLY_LOC);
        map.func_174942_a(CUBOID_LOC);
        map.func_174942_a(GENERIC_0_LOC);
        map.func_174942_a(CAVE_DUST_LOC);
    }

    @SubscribeEvent
    public void onTextureStitchPost(TextureStitchEvent.Post event) {
        TextureMap map = event.getMap();
        if (!"textures".equals(map.getBasePath())) {
            return;
        }
        cascadeSprites = resolveArray(map, CASCADE_LOCS);
        waterRippleSprites = resolveArray(map, WATER_RIPPLE_LOCS);
        waterSplashSprites = resolveArray(map, WATER_SPLASH_LOCS);
        waterSplashFoamSprites = resolveArray(map, WATER_SPLASH_FOAM_LOCS);
        waterSplashRingSprites = resolveArray(map, WATER_SPLASH_RING_LOCS);
        enderBubblePopSprites = resolveArray(map, ENDER_BUBBLE_POP_LOCS);
        oakLeafSprites = resolveArray(map, OAK_LEAF_LOCS);
        birchLeafSprites = resolveArray(map, BIRCH_LEAF_LOCS);
        spruceLeafSprites = resolveArray(map, SPRUCE_LEAF_LOCS);
        jungleLeafSprites = resolveArray(map, JUNGLE_LEAF_LOCS);
        acaciaLeafSprites = resolveArray(map, ACACIA_LEAF_LOCS);
        mangroveLeafSprites = resolveArray(map, MANGROVE_LEAF_LOCS);
        enderBubbleSprite = map.func_110572_b(ENDER_BUBBLE_LOC.toString());
        fireflySprite = map.func_110572_b(FIREFLY_LOC.toString());
        cuboidSprite = map.func_110572_b(CUBOID_LOC.toString());
        generic0Sprite = map.func_110572_b(GENERIC_0_LOC.toString());
        caveDustSprite = map.func_110572_b(CAVE_DUST_LOC.toString());
        // Both caches hold data taken from sprites, so they are emptied after every restitch;
        // otherwise LeafColorUtil would return averages of the old pixels.
        TextureCache.INST.clear();
        LeafColorUtil.clearCache();
    }

    /**
     * Returns a new array in the same order as locs, where each entry is the map's sprite for that
     * location's string form.
     */
    private static TextureAtlasSprite[] resolveArray(TextureMap map, ResourceLocation[] locs) {
        TextureAtlasSprite[] sprites = new TextureAtlasSprite[locs.length];
        for (int i = 0; i < locs.length; i++) {
            sprites[i] = map.func_110572_b(locs[i].toString());
        }
        return sprites;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static TextureAtlasSprite[] cascade() {
        return cascadeSprites;
    }

    public static TextureAtlasSprite[] waterRipple() {
        return waterRippleSprites;
    }

    public static TextureAtlasSprite[] waterSplash() {
        return waterSplashSprites;
    }

    public static TextureAtlasSprite[] waterSplashFoam() {
        return waterSplashFoamSprites;
    }

    public static TextureAtlasSprite[] waterSplashRing() {
        return waterSplashRingSprites;
    }

    public static TextureAtlasSprite[] enderBubblePop() {
        return enderBubblePopSprites;
    }

    public static TextureAtlasSprite enderBubble() {
        return enderBubbleSprite;
    }

    public static TextureAtlasSprite firefly() {
        return fireflySprite;
    }

    public static TextureAtlasSprite cuboid() {
        return cuboidSprite;
    }

    public static TextureAtlasSprite caveDust() {
        return caveDustSprite;
    }

    /**
     * caveDustRound and waterfallSpray both return the same generic_0 sprite.
     */
    public static TextureAtlasSprite caveDustRound() {
        return generic0Sprite;
    }

    public static TextureAtlasSprite waterfallSpray() {
        return generic0Sprite;
    }

    public static TextureAtlasSprite[] oakLeaf() {
        return oakLeafSprites;
    }

    public static TextureAtlasSprite[] birchLeaf() {
        return birchLeafSprites;
    }

    public static TextureAtlasSprite[] spruceLeaf() {
        return spruceLeafSprites;
    }

    public static TextureAtlasSprite[] jungleLeaf() {
        return jungleLeafSprites;
    }

    public static TextureAtlasSprite[] acaciaLeaf() {
        return acaciaLeafSprites;
    }

    public static TextureAtlasSprite[] mangroveLeaf() {
        return mangroveLeafSprites;
    }
}
