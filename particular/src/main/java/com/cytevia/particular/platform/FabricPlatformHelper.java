/*
 * Answers the loader-neutral question of whether a mod is present by asking the Fabric loader
 * directly.
 */
package com.cytevia.particular.platform;

import com.cytevia.particular.platform.services.IPlatformHelper;

import net.fabricmc.loader.api.FabricLoader;

public class FabricPlatformHelper implements IPlatformHelper {

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
