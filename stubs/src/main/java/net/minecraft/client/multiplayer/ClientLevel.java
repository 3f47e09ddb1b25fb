// Stand-in for Minecraft's ClientLevel: the level the client shows, with the entities a run adds.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    public ClientLevel(DimensionType dimensionType) {
        super(dimensionType);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    /** Runs one tick of every entity, after it remembers where it stood. */
    public void tickEntities() {
        for (Entity entity : entities) {
            entity.setOldPos();
            entity.tickCount++;
            entity.tick();
        }
    }
}
