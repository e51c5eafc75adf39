// Stand-in for Minecraft's DismountHelper (plain in-memory version for running the mod without the game).
// A spot is safe when the block there and the one above hold no collision (air in the stand-in's world).
package net.minecraft.world.entity.vehicle;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.phys.Vec3;

public class DismountHelper {
    @Nullable
    public static Vec3 findSafeDismountLocation(EntityType<?> type, CollisionGetter level, BlockPos pos, boolean ignoreRestriction) {
        int height = (int) Math.ceil(type.getHeight());
        for (int i = 0; i < height; i++) {
            if (!level.getBlockState(pos.above(i)).isAir()) return null;
        }
        return Vec3.atBottomCenterOf(pos);
    }
}
