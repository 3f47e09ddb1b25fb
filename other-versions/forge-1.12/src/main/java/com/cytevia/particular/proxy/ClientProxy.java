/*
 * Client-side proxy whose preInit calls ParticleSprites.init, ParticularClientEvents.register and
 * CompatWarning.register, in that order.
 */
package com.cytevia.particular.proxy;

import com.cytevia.particular.client.CompatWarning;
import com.cytevia.particular.client.ParticleSprites;
import com.cytevia.particular.client.ParticularClientEvents;

import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class ClientProxy extends CommonProxy {

    /**
     * Only preInit is overridden, so init keeps the empty CommonProxy body.
     */
    @Override
    public void preInit() {
        ParticleSprites.init();
        ParticularClientEvents.register();
        CompatWarning.register();
    }
}
