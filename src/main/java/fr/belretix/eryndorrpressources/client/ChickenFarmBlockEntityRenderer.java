/*
 * Draws small animated chicken models on a chicken farm block, one for each chicken the block
 * entity reports, up to eight. They sit at fixed offsets that turn with the block's facing. Each
 * chicken gets a peck, wing flap and body bob, all computed from game time plus partial tick with
 * per-index offsets. Each is lit by the brighter of the block's light and the light sampled where
 * it stands. One chicken model, baked once in the constructor, is posed and drawn again for every
 * spot.
 */
package fr.belretix.eryndorrpressources.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.belretix.eryndorrpressources.block.ChickenFarmBlock;
import fr.belretix.eryndorrpressources.block.entity.ChickenFarmBlockEntity;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChickenFarmBlockEntityRenderer implements BlockEntityRenderer<ChickenFarmBlockEntity> {

    private static final ResourceLocation CHICKEN_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/chicken.png");
    private static final float SCALE = 0.45F;

    private static class ChickenSpot {
        final double x, y, z;
        final float yaw;

        ChickenSpot(double x, double y, double z, float yaw) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }
    }

    /**
     * Offsets are in blocks from the block's corner, before the facing rotation. Values outside
     * 0..1 reach onto neighbouring blocks, and y 0.46 raises a chicken. Only the first count
     * entries are used, in order.
     */
    private static final ChickenSpot[] SPOTS = {
            new ChickenSpot(0.34, 0.0, 0.38, 35),
            new ChickenSpot(0.44, 0.0, -0.50, 180),
            new ChickenSpot(1.22, 0.46, 0.94, 10),
            new ChickenSpot(-0.47, 0.0, 0.41, 90),
            new ChickenSpot(0.38, 0.46, 1.25, 120),
            new ChickenSpot(1.38, 0.0, -0.47, 220),
            new ChickenSpot(0.75, 0.0, 0.12, 45),
            new ChickenSpot(0.81, 0.46, 1.31, 290)
    };

    private final ChickenModel<?> chickenModel;

    public ChickenFarmBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.chickenModel = new ChickenModel<>(context.bakeLayer(ModelLayers.CHICKEN));
    }

    @Override
    public void render(ChickenFarmBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Clamps to the spot count: 10 chickens draw 8, and zero or a negative count draws
        // nothing.
        int count = Math.min(be.getChickensCount(), SPOTS.length);
        if (count <= 0) return;

        BlockState state = be.getBlockState();
        // A state without FACING falls back to SOUTH.
        Direction facing = state.hasProperty(ChickenFarmBlock.FACING)
                ? state.getValue(ChickenFarmBlock.FACING)
                : Direction.SOUTH;

        Level level = be.getLevel();
        // With no level, time is just partialTick, so every animation stays near its starting
        // pose.
        float time = (level != null ? level.getGameTime() : 0) + partialTick;

        var vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(CHICKEN_LOCATION));

        poseStack.pushPose();
        // Turns the whole group about the block's centre: move to the centre, rotate, then move
        // back.
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.translate(-0.5, 0, -0.5);

        for (int i = 0; i < count; i++) {
            ChickenSpot spot = SPOTS[i];
            // The 43-tick stagger per index keeps chickens from moving in step.
            float chickenTime = time + i * 43f;

            // Chicken 1 pecks every 45 ticks instead of 80, and deeper (40 degrees instead of 28).
            float peckFreq = (i == 1) ? 45f : 80f;
            float peckCycle = (chickenTime + i * 17f) % peckFreq;
            float headPitch = 0f;
            if (peckCycle < 10f) {
                // A half sine over 10 ticks. For example, peckCycle 5 gives sin(pi/2) = 1, which
                // is 28 degrees for most chickens; the pitch falls back to 0 at 10.
                headPitch = Mth.sin((peckCycle / 10f) * (float) Math.PI)
                        * ((i == 1) ? 40f : 28f);
            }

            float flapCycle = (chickenTime + i * 31f) % 170f;
            float wingFlap = 0f;
            if (flapCycle < 14f) {
                // Flaps only during the first 14 ticks of each 170-tick cycle. In that window 14 ×
                // 1.4 ≈ 19.6 radians, about three oscillations of amplitude 0.6.
                wingFlap = Mth.sin(flapCycle * 1.4f) * 0.6f;
            }

            // Bob of ±0.008 blocks with a period of about 2π/0.08 ≈ 79 ticks.
            float bodyBob = Mth.sin(chickenTime * 0.08f) * 0.008f;

            int chickenLight = packedLight;
            if (level != null) {
                // Rotate the spot offset by the block facing to sample light at the chicken's world position
                float rad = (float) Math.toRadians(-facing.toYRot());
                double rotX = spot.x * Math.cos(rad) - spot.z * Math.sin(rad);
                double rotZ = spot.x * Math.sin(rad) + spot.z * Math.cos(rad);
                BlockPos chickenPos = be.getBlockPos().offset(
                        Mth.floor(0.5 + rotX),
                        Mth.floor(spot.y + 0.2),
                        Mth.floor(0.5 + rotZ)
                );
                int sampled = LevelRenderer.getLightColor(level, chickenPos);
                // Taking the max means the sampled light can only brighten a chicken, never darken
                // it below the block's own light.
                chickenLight = Math.max(packedLight, sampled);
            }

            poseStack.pushPose();
            poseStack.translate(spot.x, spot.y + bodyBob, spot.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(spot.yaw));
            // Negative Y and Z scales flip the model into the orientation entity models are built
            // in. The -1.5 model-unit shift then puts its feet at the spot height.
            poseStack.scale(SCALE, -SCALE, -SCALE);
            poseStack.translate(0, -1.5, 0);

            // ChickenModel uses its age argument as the wing angle and headPitch in degrees for
            // the head, so wingFlap and headPitch go in those slots.
            chickenModel.setupAnim(null, 0, 0, wingFlap, 0, headPitch);

            // 0xFFFFFFFF is an opaque white tint, leaving the texture colours unchanged.
            chickenModel.renderToBuffer(poseStack, vertexConsumer, chickenLight, packedOverlay, 0xFFFFFFFF);
            poseStack.popPose();
        }

        // Pops the facing rotation pushed before the loop.
        poseStack.popPose();
    }
}
