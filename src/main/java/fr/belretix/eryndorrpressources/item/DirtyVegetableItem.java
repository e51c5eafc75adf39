/*
 * Makes a food item that can also be washed into a clean item, supplied lazily. When used, the
 * item first checks whether the player is aimed at a cooking pot, a filled water cauldron or any
 * water. If so, it marks the use as a wash with a boolean in the player's persistent data;
 * otherwise it clears that flag and is eaten normally. While the item is held, onUseTick checks
 * the flag, cancels the use if the player looks away, and sends particles and sounds.
 * finishUsingItem reads the same flag to choose between vanilla eating and converting one item, or
 * the whole stack when sneaking, into the clean item with its crop data components copied.
 */
package fr.belretix.eryndorrpressources.item;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Dirty vegetable: hold right-click on a Cooking Pot, a water-filled cauldron
 * or water to wash it into its clean counterpart; held elsewhere, it is eaten as it is.
 */
public class DirtyVegetableItem extends Item {

    /**
     * Resolved only when a wash finishes, through getCleanItem, so the clean item need not exist
     * when this item is constructed.
     */
    private final Supplier<net.minecraft.world.item.Item> cleanItemSupplier;
    /**
     * 22 ticks, about 1.1 seconds at 20 ticks per second; getUseDuration returns it for every use,
     * so eating takes this long too.
     */
    private static final int WASH_DURATION_TICKS = 22;
    /** Set on the player while the current use is a wash, not a meal. */
    private static final String WASHING_TAG = "WashingDirtyVegetable";

    public DirtyVegetableItem(Supplier<net.minecraft.world.item.Item> cleanItemSupplier) {
        super(new Item.Properties()
                .stacksTo(64)
                .food(new FoodProperties.Builder()
                        .nutrition(1)
                        .saturationModifier(0.1f)
                        .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 160, 0), 0.6f)
                        .build()));
        this.cleanItemSupplier = cleanItemSupplier;
    }

    public net.minecraft.world.item.Item getCleanItem() {
        return cleanItemSupplier.get();
    }

    @Override
    public void appendHoverText(ItemStack stack, net.minecraft.world.item.Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatableWithFallback(
                "item.eryndorrp_ressources.dirty_vegetable.desc", 
                "Covered in soil. Wash in a cooking pot, cauldron, or water source before cooking or eating."
        ).withStyle(ChatFormatting.GOLD));
        tooltipComponents.add(Component.translatableWithFallback(
                "item.eryndorrp_ressources.dirty_vegetable.hint", 
                "Hold Right-Click on a Cooking Pot, cauldron, or water to wash."
        ).withStyle(ChatFormatting.DARK_AQUA));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // The brush animation is returned regardless of the flag, so it also shows while eating.
        return UseAnim.BRUSH;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return WASH_DURATION_TICKS;
    }

    private static boolean isValidWashTarget(Level level, BlockPos pos) {
        // There are three accepted targets: the cooking pot block, a water cauldron with water in
        // it, or any block whose fluid is water.
        BlockState targetState = level.getBlockState(pos);
        if (targetState.is(fr.belretix.eryndorrpressources.init.ModBlocks.COOKING_POT.get())) return true;
        if (targetState.is(net.minecraft.world.level.block.Blocks.WATER_CAULDRON)) {
            // Only a water cauldron whose LEVEL is above zero qualifies.
            if (targetState.getValue(net.minecraft.world.level.block.LayeredCauldronBlock.LEVEL) > 0) return true;
        }
        // Also accept any block holding water (source or flowing)
        net.minecraft.world.level.material.FluidState fluidState = targetState.getFluidState();
        // This matches by fluid tag, so flowing water and waterlogged blocks pass as well as
        // sources.
        if (fluidState.is(net.minecraft.tags.FluidTags.WATER)) return true;

        return false;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the main hand can start a wash from a block click.
        if (context.getHand() != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        
        // If the clicked block is not a target, the block on the clicked face is tried instead,
        // for example water resting on top of the clicked block. If neither qualifies, normal item
        // behaviour runs.
        if (!isValidWashTarget(level, pos)) {
            // Check the block next to the clicked face
            BlockPos relPos = pos.relative(context.getClickedFace());
            if (!isValidWashTarget(level, relPos)) {
                return super.useOn(context);
            }
            pos = relPos;
        }

        Player player = context.getPlayer();
        if (player != null) {
            // The flag is set before startUsingItem so that onUseTick and finishUsingItem treat
            // this use as a wash.
            player.getPersistentData().putBoolean(WASHING_TAG, true);
            player.startUsingItem(context.getHand());
            return InteractionResult.CONSUME;
        }
        
        return super.useOn(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);

        // Casts a 5-block ray with fluid hits enabled, so a water surface stops the ray instead of
        // the block beneath it.
        HitResult hit = player.pick(5.0D, 1.0F, true);
        if (hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = ((BlockHitResult) hit).getBlockPos();
            if (isValidWashTarget(level, pos)) {
                player.getPersistentData().putBoolean(WASHING_TAG, true);
                player.startUsingItem(hand);
                return InteractionResultHolder.consume(stack);
            }
        }

        // Not aimed at water: the vegetable is eaten with its food properties.
        player.getPersistentData().remove(WASHING_TAG);
        return super.use(level, player, hand);
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        // Only wash uses get the aim check and effects; eating uses pass through this method
        // untouched.
        if (livingEntity instanceof Player player && player.getPersistentData().getBoolean(WASHING_TAG)) {
            HitResult hit = player.pick(5.0D, 1.0F, true);
            
            if (hit.getType() == HitResult.Type.BLOCK) {
                BlockPos pos = ((BlockHitResult) hit).getBlockPos();
                // Looking away from a valid target ends the use early, so finishUsingItem is never
                // reached and nothing is cleaned.
                if (!isValidWashTarget(level, pos)) {
                    // Cancel immediately if they look away
                    livingEntity.stopUsingItem();
                    return;
                }

                // Every 3 ticks: dirt, splash and bubble particles plus washing sounds
                if (remainingUseDuration % 3 == 0) {
                    double centerX = pos.getX() + 0.5;
                    double centerY = pos.getY() + 0.75; // Above the water surface/cauldron edge
                    double centerZ = pos.getZ() + 0.5;

                    // Effects are sent only from the server, which broadcasts the particles and
                    // sounds to nearby players.
                    if (level instanceof ServerLevel serverLevel) {
                        // Dirt, splash and bubble particles
                        serverLevel.sendParticles(
                                new net.minecraft.core.particles.BlockParticleOption(net.minecraft.core.particles.ParticleTypes.BLOCK, net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState()),
                                centerX, centerY, centerZ,
                                4, 0.15, 0.1, 0.15, 0.04
                        );
                        serverLevel.sendParticles(
                                net.minecraft.core.particles.ParticleTypes.SPLASH,
                                centerX, centerY, centerZ,
                                6, 0.18, 0.1, 0.18, 0.08
                        );
                        serverLevel.sendParticles(
                                net.minecraft.core.particles.ParticleTypes.BUBBLE_POP,
                                centerX, centerY, centerZ,
                                4, 0.15, 0.08, 0.15, 0.04
                        );

                        // Falling drips
                        serverLevel.sendParticles(
                                net.minecraft.core.particles.ParticleTypes.FALLING_WATER,
                                centerX, centerY + 0.1, centerZ,
                                3, 0.15, 0.15, 0.15, 0.05
                        );

                        // Splash sound with randomized pitch
                        float pitchVariance = 1.1f + (float)(serverLevel.getRandom().nextGaussian() * 0.15);
                        serverLevel.playSound(null, pos, net.minecraft.sounds.SoundEvents.GENERIC_SPLASH, net.minecraft.sounds.SoundSource.PLAYERS, 0.45f, pitchVariance);

                        // Ambient water sound every 6 ticks
                        if (remainingUseDuration % 6 == 0) {
                            serverLevel.playSound(null, pos, net.minecraft.sounds.SoundEvents.WATER_AMBIENT, net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.2f);
                        }
                    }
                }
            } else {
                // Aiming at air or an entity also cancels the wash.
                livingEntity.stopUsingItem();
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        // Without the flag, the use was a meal, and vanilla eating applies the food and its effect
        // chance.
        if (!livingEntity.getPersistentData().getBoolean(WASHING_TAG)) return super.finishUsingItem(stack, level, livingEntity);
        // Conversion happens only on the server; on the client the stack is returned unchanged.
        if (livingEntity instanceof Player player && !level.isClientSide()) {
            // Consume and return clean vegetable (whole stack when sneaking)
            int countToClean = player.isShiftKeyDown() ? stack.getCount() : 1;
            net.minecraft.world.item.Item cleanedItem = getCleanItem();
            ItemStack cleanStack = new ItemStack(cleanedItem, countToClean);

            // Copy harvest/expiry times and preservation steps
            if (stack.has(fr.belretix.eryndorrpressources.preemption.CropPreemption.HARVEST_TIME.get())) {
                cleanStack.set(
                        fr.belretix.eryndorrpressources.preemption.CropPreemption.HARVEST_TIME.get(),
                        stack.get(fr.belretix.eryndorrpressources.preemption.CropPreemption.HARVEST_TIME.get())
                );
            }
            if (stack.has(fr.belretix.eryndorrpressources.preemption.CropPreemption.EXPIRY_TIME.get())) {
                cleanStack.set(
                        fr.belretix.eryndorrpressources.preemption.CropPreemption.EXPIRY_TIME.get(),
                        stack.get(fr.belretix.eryndorrpressources.preemption.CropPreemption.EXPIRY_TIME.get())
                );
            }
            if (stack.has(fr.belretix.eryndorrpressources.preemption.CropPreemption.PRESERVATION_STEPS.get())) {
                cleanStack.set(
                        fr.belretix.eryndorrpressources.preemption.CropPreemption.PRESERVATION_STEPS.get(),
                        stack.get(fr.belretix.eryndorrpressources.preemption.CropPreemption.PRESERVATION_STEPS.get())
                );
            }

            // Creative players keep their dirty items while still receiving clean ones.
            if (!player.getAbilities().instabuild) {
                stack.shrink(countToClean);
            }

            // Inventory.add moves as much as fits and shrinks cleanStack by that amount. Whatever
            // remains, or the whole stack if add fails, is dropped at the player.
            if (!player.getInventory().add(cleanStack) || !cleanStack.isEmpty()) {
                player.drop(cleanStack, false);
            }

            // Completion sounds and particles
            if (level instanceof ServerLevel serverLevel) {
                // Completion effects go to the block being looked at, or to the player's own
                // position if the ray hits nothing.
                HitResult hit = player.pick(5.0D, 1.0F, true);
                BlockPos targetPos = hit.getType() == HitResult.Type.BLOCK ? ((BlockHitResult) hit).getBlockPos() : player.blockPosition();
                double cX = targetPos.getX() + 0.5;
                double cY = targetPos.getY() + 0.8;
                double cZ = targetPos.getZ() + 0.5;

                serverLevel.playSound(null, targetPos, net.minecraft.sounds.SoundEvents.PLAYER_SPLASH_HIGH_SPEED, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.4f);
                serverLevel.playSound(null, targetPos, net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP, net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.7f);
                
                // Wash completed particle glow
                serverLevel.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.GLOW,
                        cX, cY, cZ,
                        8, 0.2, 0.2, 0.2, 0.05
                );
                serverLevel.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.SPLASH,
                        cX, cY, cZ,
                        14, 0.25, 0.15, 0.25, 0.1
                );
            }
        }

        // The shrunk stack stays in hand; once its count reaches zero the slot is empty.
        return stack;
    }
}
