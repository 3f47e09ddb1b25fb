// Stand-in for Minecraft's ParticleEngine: creates particles through the providers registered for
// their types, ticks them and drops the dead ones. Each type's sprites are read, as the game reads
// them, from assets/<namespace>/particles/<type>.json and the PNGs it lists under
// assets/<namespace>/textures/particle/. It counts what it was given by class, for a run to read.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Map<Class<?>, Integer> spawned = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create();
    private ClientLevel level;

    public <T extends ParticleOptions> void register(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> registration) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) {
            throw new IllegalArgumentException("Particle type is not registered");
        }
        providers.put(type, registration.apply(loadSprites(id)));
    }

    /** Creates and adds the particle, or returns null when its type has no provider or no level is loaded. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    /**
     * Unlike Minecraft, which queues new particles and adds them on the next tick, this stub adds
     * at once, so a particle added mid-tick is ticked first on the next tick.
     */
    public void add(Particle particle) {
        particles.add(particle);
        spawned.merge(particle.getClass(), 1, Integer::sum);
    }

    /**
     * This stub keeps no cap on live particles, unlike Minecraft, which drops the oldest past a
     * per-group limit.
     */
    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** Hands every live quad particle to the render state, as a frame does. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTicks) {
        for (Particle particle : particles) {
            if (particle instanceof SingleQuadParticle quad) {
                quad.extract(state, camera, partialTicks);
            }
        }
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** Stand-in: the live particles. */
    public List<Particle> particles() {
        return particles;
    }

    /** Stand-in: how many particles of each class were added since the game started. */
    public Map<Class<?>, Integer> spawned() {
        return spawned;
    }

    /**
     * Unlike Minecraft, which loads sprites on resource reload into the particle atlas, this stub
     * reads the PNGs when the provider is registered, and register throws when a file or the
     * texture list is missing.
     */
    private static SpriteSet loadSprites(Identifier type) {
        JsonObject json;
        try (InputStreamReader reader = new InputStreamReader(
                open(type.namespace(), "particles/" + type.path() + ".json", type), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        for (JsonElement texture : json.getAsJsonArray("textures")) {
            Identifier id = Identifier.tryParse(texture.getAsString());
            try (InputStream in = open(id.namespace(), "textures/particle/" + id.path() + ".png", type)) {
                sprites.add(new TextureAtlasSprite(id, ImageIO.read(in)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (sprites.isEmpty()) {
            throw new IllegalStateException("No sprites listed for particle type " + type);
        }
        return SpriteSet.of(sprites);
    }

    private static InputStream open(String namespace, String path, Identifier owner) {
        InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/" + path);
        if (in == null) {
            throw new IllegalStateException("Missing resource assets/" + namespace + "/" + path + " for " + owner);
        }
        return in;
    }
}
