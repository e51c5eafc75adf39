// Stand-in for Minecraft's ServerLevelAccessor (plain in-memory version for running the mod without the game).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    default void addFreshEntityWithPassengers(Entity entity) {
        // Adds only the entity itself; the game also adds each of its passengers.
        this.addFreshEntity(entity);
    }
}
