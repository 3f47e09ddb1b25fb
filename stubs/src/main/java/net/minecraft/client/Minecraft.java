// Stand-in for Minecraft's client: the one game instance, with the level, player, options and
// particle engine that a run sets up. tick() and disconnect() play the game's part, firing the
// Fabric events the way Fabric API's hooks into the game do.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public Player player;
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final TextureManager textureManager = new TextureManager();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final Thread gameThread = Thread.currentThread();
    /** Stand-in: set while the game is paused. */
    public boolean pause;

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Stand-in: joins the level, as connecting to a world does. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        particleEngine.setLevel(level);
    }

    /** Stand-in: one client tick of the level's entities and particles, then the end-of-tick event. */
    public void tick() {
        if (level != null && !pause) {
            level.tickEntities();
            particleEngine.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Stand-in: leaves the world, firing the disconnect event. */
    public void disconnect() {
        // A new listener is passed here, not the connection's own, as Fabric API's hook would
        // pass.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), this);
        level = null;
        player = null;
        particleEngine.setLevel(null);
    }

    public boolean isPaused() {
        return pause;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /**
     * This is always the player here; Minecraft's camera entity can be another entity, as in
     * spectator mode.
     */
    public Entity getCameraEntity() {
        return player;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }
}
