// Stand-in for Fabric Loader: finds the mods on the classpath by their fabric.mod.json, makes
// their entrypoints, and names the config folder (config/ under the working folder).
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = new HashSet<>(Set.of("minecraft", "java", "fabricloader"));
    private final Map<String, List<String>> entrypoints = new HashMap<>();
    private final Map<String, Object> instances = new HashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    read(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void read(JsonObject mod) {
        mods.add(mod.get("id").getAsString());
        JsonObject points = mod.getAsJsonObject("entrypoints");
        if (points == null) {
            return;
        }
        for (String key : points.keySet()) {
            for (JsonElement point : points.getAsJsonArray(key)) {
                // Each entry must be a plain class name here; Fabric Loader also accepts an object
                // with an adapter and a value, and Class::member references, which this stub
                // cannot read or create.
                entrypoints.computeIfAbsent(key, k -> new ArrayList<>()).add(point.getAsString());
            }
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Stand-in: adds or removes a mod that has no fabric.mod.json here, such as Iris. */
    public void setModLoaded(String id, boolean loaded) {
        if (loaded) {
            mods.add(id);
        } else {
            mods.remove(id);
        }
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /** The entrypoints of the key, one instance per class shared across keys, as the loader makes them. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String className : entrypoints.getOrDefault(key, List.of())) {
            result.add(type.cast(instances.computeIfAbsent(className, FabricLoader::create)));
        }
        return result;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
