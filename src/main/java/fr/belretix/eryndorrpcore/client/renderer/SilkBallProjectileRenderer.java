/*
 * Draws the silk ball projectile with vanilla's wind charge renderer by copying the projectile's
 * position, previous position, age and motion onto one reused WindCharge each frame and handing
 * that to the delegate.
 */
package fr.belretix.eryndorrpcore.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.belretix.eryndorrpcore.entity.SilkBallProjectileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WindChargeRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.windcharge.WindCharge;

public class SilkBallProjectileRenderer extends EntityRenderer<SilkBallProjectileEntity> {

    private final WindChargeRenderer windChargeRenderer;
    /**
     * Created lazily on first render because it needs a level; it keeps the level of the first
     * projectile drawn and is reused for every later one.
     */
    private WindCharge dummyWindCharge;

    public SilkBallProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.windChargeRenderer = new WindChargeRenderer(context);
    }

    @Override
    public ResourceLocation getTextureLocation(SilkBallProjectileEntity entity) {
        // Points at the vanilla wind charge texture, matching the delegate that actually draws in
        // render.
        return ResourceLocation.withDefaultNamespace("textures/entity/projectiles/wind_charge.png");
    }

    @Override
    public void render(SilkBallProjectileEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Renders the projectile as a wind charge by mirroring its state onto a dummy entity
        if (this.dummyWindCharge == null) {
            this.dummyWindCharge = new WindCharge(EntityType.WIND_CHARGE, entity.level());
        }

        this.dummyWindCharge.setPos(entity.getX(), entity.getY(), entity.getZ());
        // Previous positions are copied so the delegate can interpolate with partialTicks instead
        // of snapping, and tickCount is copied so age-based effects follow the projectile.
        this.dummyWindCharge.xo = entity.xo;
        this.dummyWindCharge.yo = entity.yo;
        this.dummyWindCharge.zo = entity.zo;
        this.dummyWindCharge.tickCount = entity.tickCount;
        this.dummyWindCharge.setDeltaMovement(entity.getDeltaMovement());

        windChargeRenderer.render(this.dummyWindCharge, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
