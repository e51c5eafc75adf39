// Stand-in for Minecraft's BlockEntityRenderer (plain version for running the mod without the game).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay);

    default boolean shouldRenderOffScreen(T blockEntity) { return false; }

    default int getViewDistance() { return 64; }

    /**
     * Always true here; the game's default tests the distance to the camera against
     * getViewDistance.
     */
    default boolean shouldRender(T blockEntity, Vec3 cameraPos) { return true; }
}
