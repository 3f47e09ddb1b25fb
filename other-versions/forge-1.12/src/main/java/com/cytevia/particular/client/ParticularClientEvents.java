/*
 * Connects client-side Forge events to the mod's effects. At the end of each client tick it drives
 * the per-world spawners and trackers while a world and player exist. A right-click on a cake
 * block adds crumb particles and a sound. register must be called once for either handler to run.
 */
package com.cytevia.particular.client;

import com.cytevia.particular.config.ParticularConfig;

import net.minecraft.block.BlockCake;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class ParticularClientEvents {

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ParticularClientEvents());
    }

    /**
     * Runs once per tick, at the END phase only.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        // Skips the tick when there is no world or no player, or when func_147113_T holds.
        if (mc.field_71441_e == null || mc.field_71439_g == null || mc.func_147113_T()) {
            return;
        }

        World world = mc.field_71441_e;

        // The five updates run in this fixed order each tick, all with the same world.
        AmbientSpawner.tick(world);
        RainRippleSpawner.tick(world);
        SplashTrigger.tick(world);
        CascadeTracker.tick(world);
        ChestBubbleTracker.tick(world);
    }

    @SubscribeEvent
    public void onRightClickCake(PlayerInteractEvent.RightClickBlock event) {
        if (!ParticularConfig.cakeEatingParticles) {
            return;
        }
        World world = event.getWorld();
        // Acts only on the client copy of the world.
        if (!world.field_72995_K) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!(world.func_180495_p(pos).func_177230_c() instanceof BlockCake)) {
            return;
        }
        EntityPlayer player = event.getEntityPlayer();
        // Particles appear only when player.func_71043_e(false) is true. The event is never
        // cancelled, so other handling of the click goes on.
        if (player == null || !player.func_71043_e(false)) {
            return;
        }

        // The cake item's numeric id is the parameter ITEM_CRACK takes to show pieces of that
        // item.
        int cakeId = Item.func_150891_b(Items.field_151105_aU);
        double cx = pos.func_177958_n() + 0.5;
        double cy = pos.func_177956_o() + 0.5;
        double cz = pos.func_177952_p() + 0.5;
        // Spawns five particles from the block centre, each with x and z speed in -0.1 to 0.1 and
        // upward speed 0 to 0.2.
        for (int i = 0; i < 5; i++) {
            double vx = (world.field_73012_v.nextDouble() - 0.5) * 0.2;
            double vy = world.field_73012_v.nextDouble() * 0.2;
            double vz = (world.field_73012_v.nextDouble() - 0.5) * 0.2;
            world.func_175688_a(EnumParticleTypes.ITEM_CRACK,
                    cx, cy, cz, vx, vy, vz, cakeId);
        }
        // Plays at half volume, with pitch 0.9 to 1.0.
        player.func_184185_a(SoundEvents.field_187739_dZ, 0.5f,
                world.field_73012_v.nextFloat() * 0.1f + 0.9f);
    }
}
