/*
 * Drives the mod in tests. start runs each entrypoint once. world resets the config file and
 * client settings, then builds a small flat level with a player. ticks advances the client. call
 * and shadow reach into mixin classes by reflection, so their handlers run without weaving. Every
 * world call starts from defaults, so one test's config or listener state does not carry into the
 * next.
 */
package com.cytevia.particular;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.fml.config.ModConfig;

/**
 * Starts the mod once through its fabric.mod.json entrypoints, as the loader does, and joins each
 * test to a fresh level.
 */
public final class TestGame {
    /**
     * DESERT is the biome the dry-ground tests join; PLAINS is the one RainbowTest rains on.
     */
    public static final Biome DESERT = new Biome(2.0F, false);
    public static final Biome PLAINS = new Biome(0.8F, true);

    /**
     * Guards the entrypoints so that types and listeners are registered once per run.
     */
    private static boolean started;

    private TestGame() {
    }

    public static Minecraft start() {
        if (!started) {
            started = true;
            FabricLoader loader = FabricLoader.getInstance();
            // Main entrypoints run before client ones, the same order the loader uses.
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        }
        return Minecraft.getInstance();
    }

    public static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("particular-common.toml");
    }

    /** Reads the config file again, as registering it at start does. */
    public static void loadConfig() {
        // Registering the spec again makes the port read the file, first writing it with defaults
        // if it is absent. The jobs then see the new values through COMMON.
        ConfigRegistry.INSTANCE.register("particular", ModConfig.Type.CLIENT, ParticularConfig.COMMON_SPEC,
                "particular-common.toml");
    }

    /**
     * Leaves any world, puts the config back to its defaults and joins a level of the given
     * biome whose ground at y 63, from -32 to 32, is the given block. The player stands on it
     * at the origin.
     */
    public static ClientLevel world(Biome biome, Block ground, boolean skyLight) {
        Minecraft minecraft = start();
        // Disconnecting first fires the disconnect listener, so state left by the previous test is
        // cleared.
        if (minecraft.level != null) {
            minecraft.disconnect();
        }
        try {
            // Deleting the file before loadConfig makes every world start from the written
            // defaults, whatever an earlier test edited.
            Files.deleteIfExists(configFile());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        loadConfig();
        minecraft.options.particles().set(ParticleStatus.ALL);
        // Iris is reported absent and without a shader pack, so the rainbow takes its plain
        // pipeline unless a test turns both on.
        FabricLoader.getInstance().setModLoaded("iris", false);
        IrisApi.getInstance().setShaderPackInUse(false);

        // The ground at y 63 spans 65 by 65 blocks, -32 to 32 inclusive. A day time of 1000 is
        // daytime, which the rainbow needs.
        ClientLevel level = new ClientLevel(new DimensionType(skyLight));
        level.setBiomes(pos -> biome);
        fill(level, 63, ground);
        level.setDayTime(1000);
        minecraft.setLevel(level);
        Player player = new Player(level);
        player.setPos(0.5, 64.0, 0.5);
        player.setOldPos();
        player.setOnGround(true);
        level.addEntity(player);
        minecraft.player = player;
        minecraft.gameRenderer.mainCamera().setPosition(player.getEyePosition());
        return level;
    }

    public static ClientLevel desert() {
        return world(DESERT, Blocks.SAND, true);
    }

    public static void fill(ClientLevel level, int y, Block block) {
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
            }
        }
    }

    public static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Minecraft.getInstance().tick();
        }
    }

    /** Calls a mixin's handler on the given instance, as the woven game would. */
    public static Object call(Object target, String name, Object... args) {
        // Walks from the runtime class up through its superclasses and invokes the first declared
        // method with that name. Overloads are not told apart, so the arguments must fit that
        // first match.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target, args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // Unwrapping the cause lets a failure inside the handler show as its own
                        // exception.
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        }
        throw new IllegalArgumentException("No handler " + name);
    }

    /** Sets a field that a mixin shadows, as the target class would hold it. */
    public static void shadow(Object target, Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
