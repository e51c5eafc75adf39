// Stand-in for Minecraft's CollisionContext (plain version for running the mod without the game).
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    boolean isDescending();

    boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend);

    class EntityCollisionContext implements CollisionContext {
        static final CollisionContext EMPTY = new EntityCollisionContext(null);
        @Nullable
        private final Entity entity;

        protected EntityCollisionContext(@Nullable Entity entity) {
            this.entity = entity;
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }

        @Override
        public boolean isDescending() {
            // Always false in this stub, unlike Minecraft, where the context follows the entity's
            // own isDescending state.
            return false;
        }

        @Override
        public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
            return entity == null || entity.getY() > pos.getY() + shape.max(net.minecraft.core.Direction.Axis.Y) - 1.0E-5;
        }
    }
}
