// Stand-in game start: plays the host's part for the mods on the classpath. Like Fabric Loader it
// calls their "main" then "client" entrypoints; then, as the game, it joins a small desert level
// where rain stops after a while and the player runs over the sand, runs client ticks through the
// registered listeners, leaves the world and prints what the mods spawned.
package net.minecraft.client.main;

import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

public class Main {
    private static final int TICKS = 600;
    private static final int RAIN_STOPS = 300;
    private static final double RUN_SPEED = 0.35;

    /**
     * The args are ignored; Minecraft's Main parses them for settings such as the game folder and
     * the user.
     */
    public static void main(String[] args) {
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(new DimensionType(true));
        // Warm, dry ground: sand at y 63 with short grass on most of it and a dead bush here and there.
        level.setBiomes(pos -> new Biome(2.0F, false));
        for (int x = -48; x <= (int) (TICKS * RUN_SPEED) + 48; x++) {
            for (int z = -48; z <= 48; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.SAND.defaultBlockState());
                int plant = Math.floorMod(x * 7 + z * 13, 10);
                if (plant < 8) {
                    level.setBlockAndUpdate(new BlockPos(x, 64, z), (plant == 0 ? Blocks.DEAD_BUSH : Blocks.SHORT_GRASS).defaultBlockState());
                }
            }
        }
        level.setDayTime(3000);
        level.setRainLevel(1.0F);
        minecraft.setLevel(level);

        Player player = new Player(level);
        player.setPos(0.5, 64.0, 0.5);
        player.setOnGround(true);
        player.setDeltaMovement(new Vec3(RUN_SPEED, 0.0, 0.0));
        level.addEntity(player);
        minecraft.player = player;

        for (int tick = 0; tick < TICKS; tick++) {
            if (tick == RAIN_STOPS) {
                level.setRainLevel(0.0F);
            }
            minecraft.tick();
        }
        int live = minecraft.particleEngine.particles().size();
        minecraft.disconnect();

        System.out.println("Played " + TICKS + " client ticks in a desert, rain stopping at tick " + RAIN_STOPS
                + ", the player running " + RUN_SPEED + " blocks a tick.");
        System.out.println("Particles the mods spawned, by class:");
        for (Map.Entry<Class<?>, Integer> entry : minecraft.particleEngine.spawned().entrySet()) {
            System.out.println("  " + entry.getKey().getSimpleName() + ": " + entry.getValue());
        }
        System.out.println(live + " particles were alive when the player left the world.");
    }
}
