// Stand-in for Minecraft's EntityRenderer: the renderer's fields and hooks; nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public boolean shouldRender(T entity, net.minecraft.client.renderer.culling.Frustum camera, double camX, double camY, double camZ) {
        // Always true; the game's culls by render distance and frustum.
        return true;
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {}

    /**
     * Always false here; the game's shows names the entity asks for.
     */
    protected boolean shouldShowName(T entity) { return false; }

    public abstract ResourceLocation getTextureLocation(T entity);

    public Font getFont() { return font; }

    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {}

    protected float getShadowRadius(T entity) { return shadowRadius; }
}
