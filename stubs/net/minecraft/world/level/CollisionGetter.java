// Stand-in for Minecraft's CollisionGetter: collision questions answered block by block (every colliding block is
// a full cube here) (plain in-memory version for running the mod without the game).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface CollisionGetter extends BlockGetter {
    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean noCollision(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.ceil(box.maxX) - 1;
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.ceil(box.maxY) - 1;
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.ceil(box.maxZ) - 1;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
        return true;
    }

    default boolean isUnobstructed(@Nullable Entity entity, net.minecraft.world.phys.shapes.VoxelShape shape) {
        // Always true, unlike the game, which checks entities inside the shape.
        return true;
    }
}
