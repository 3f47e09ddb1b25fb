// Stand-in for Forge Config API Port's ConfigRegistry: registering a config loads its file from
// the config folder, writing it first with every entry's comment and default when it is missing.
package fuzs.forgeconfigapiport.fabric.api.v5;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigRegistry {
    public static final ConfigRegistry INSTANCE = new ConfigRegistry();

    private ConfigRegistry() {
    }

    /**
     * Ignores the type; the library loads server configs per world instead.
     */
    public void register(String modId, ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(FabricLoader.getInstance().getConfigDir().resolve(fileName));
    }
}
