// Stand-in for Minecraft's EntityAttachments (plain in-memory version for running the mod without the game).
// Each attachment point sits at the top of the entity's box (the name tag a little above it).
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final EntityDimensions dimensions;

    public EntityAttachments(EntityDimensions dimensions) {
        this.dimensions = dimensions;
    }

    @Nullable
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        if (index != 0) return null;
        return get(attachment, index, yRot);
    }

    /**
     * Ignores index and yRot, unlike Minecraft, which rotates points by yRot.
     */
    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        return switch (attachment) {
            case NAME_TAG -> new Vec3(0.0, dimensions.height() + 0.5, 0.0);
            case VEHICLE -> Vec3.ZERO;
            default -> new Vec3(0.0, dimensions.height(), 0.0);
        };
    }
}
