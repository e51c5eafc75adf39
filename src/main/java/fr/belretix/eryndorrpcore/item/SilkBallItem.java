/*
 * Runs a three-state timer kept in each silk ball's custom data under "State" and
 * "TicksRemaining". Using an unprepared ball splits one ball off the held stack and starts
 * preparation. inventoryTick counts down on the server each tick, moving preparing to prepared and
 * prepared back to unprepared. Using a prepared ball throws a projectile. The durability bar, its
 * color and the tooltip all read the same data.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.entity.SilkBallProjectileEntity;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Silk Ball item.
 *
 * State flow:
 * - UNPREPARED -> use -> PREPARING(30s) -> PREPARED(90s) -> use -> throw silk ball
 * - If PREPARED is not thrown in time -> back to UNPREPARED
 */
public class SilkBallItem extends Item {

    public SilkBallItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // A missing "State" reads as an empty string and a missing "TicksRemaining" as 0, so a
        // fresh ball counts as unprepared.
        String state = tag.getString("State");
        int ticks = tag.getInt("TicksRemaining");

        if (state.isEmpty() || state.equals("unprepared")) {
            // Only one ball starts preparing. For example, from a stack of 5 the held stack
            // becomes 1 with the timer, and the remainder of 4 goes back to the inventory.
            ItemStack remainder = stack.copyWithCount(stack.getCount() - 1);
            stack.setCount(1);

            tag.putString("State", "preparing");
            // 600 ticks is 30 seconds at the standard 20 ticks per second.
            tag.putInt("TicksRemaining", 600);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // Added once the held ball carries its timer, so the rest cannot merge back into it.
            if (!remainder.isEmpty() && (!player.getInventory().add(remainder) || !remainder.isEmpty())) {
                player.drop(remainder, false);
            }

            if (!world.isClientSide()) {
                player.sendSystemMessage(Component.translatable("chat.eryndorrp_core.preparing"));
                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ARMOR_EQUIP_LEATHER, SoundSource.PLAYERS, 1.0F, 1.5F);
            }
            return InteractionResultHolder.sidedSuccess(stack, world.isClientSide());
        } else if (state.equals("preparing")) {
            if (!world.isClientSide()) {
                // Rounds up to whole seconds: 21 ticks show 2, 20 ticks show 1, and 1 tick still
                // shows 1.
                int seconds = (ticks + 19) / 20;
                player.sendSystemMessage(Component.translatable("chat.eryndorrp_core.still_preparing", seconds));
            }
            return InteractionResultHolder.fail(stack);
        } else if (state.equals("prepared")) {
            if (!world.isClientSide()) {
                SilkBallProjectileEntity projectile = new SilkBallProjectileEntity(world, player);
                projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
                world.addFreshEntity(projectile);
                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.5F,
                        0.4F / (world.getRandom().nextFloat() * 0.4F + 0.8F));
            }

            // Outside creative the thrown ball is used up; a creative player keeps it, but it
            // resets to unprepared and must be prepared again.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            } else {
                // Return to unprepared for creative
                tag.putString("State", "unprepared");
                tag.putInt("TicksRemaining", 0);
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
            return InteractionResultHolder.sidedSuccess(stack, world.isClientSide());
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level world, Entity entity, int slotId, boolean isSelected) {
        // The timer only counts on the server, so it moves once per tick.
        if (world.isClientSide()) return;

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        String state = tag.getString("State");

        if (state.isEmpty() || state.equals("unprepared")) return;

        int ticks = tag.getInt("TicksRemaining");
        // The count drops before the check, so a stored 600 turns to prepared on the 600th tick,
        // when it reaches 0.
        ticks--;

        if (state.equals("preparing")) {
            if (ticks <= 0) {
                tag.putString("State", "prepared");
                // Entering prepared opens a 1800-tick (90-second) window; the message and sound go
                // only to a holder that is a player.
                tag.putInt("TicksRemaining", 1800);
                if (entity instanceof Player player) {
                    player.sendSystemMessage(Component.translatable("chat.eryndorrp_core.prepared"));
                    world.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);
                }
            } else {
                tag.putInt("TicksRemaining", ticks);
            }
            // The data is rewritten every tick in both timed states, because the count lives only
            // in the component.
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        } else if (state.equals("prepared")) {
            // When the window runs out, the ball returns to unprepared and its count is cleared to
            // 0.
            if (ticks <= 0) {
                tag.putString("State", "unprepared");
                tag.putInt("TicksRemaining", 0);
                if (entity instanceof Player player) {
                    player.sendSystemMessage(Component.translatable("chat.eryndorrp_core.dried_out"));
                    world.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.0F, 1.0F);
                }
            } else {
                tag.putInt("TicksRemaining", ticks);
            }
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        String state = tag.getString("State");
        // The bar is visible only during the two timed states.
        return state.equals("preparing") || state.equals("prepared");
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        String state = tag.getString("State");
        int ticks = tag.getInt("TicksRemaining");

        // The 13-pixel bar fills while preparing and empties while prepared. For example, 300
        // ticks left gives 0.5 in the preparing state, and 900 left gives 0.5 in the prepared
        // state; either way Math.round(6.5) makes 7. The clamp holds out-of-range counts to 0
        // through 13.
        if (state.equals("preparing")) {
            double pct = (600.0 - ticks) / 600.0;
            return (int) Math.round(Math.max(0.0, Math.min(1.0, pct)) * 13.0);
        } else if (state.equals("prepared")) {
            double pct = ticks / 1800.0;
            return (int) Math.round(Math.max(0.0, Math.min(1.0, pct)) * 13.0);
        }
        return 0;
    }

    @Override
    public int getBarColor(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        String state = tag.getString("State");

        if (state.equals("preparing")) {
            return 0xFFAA00; // Orange
        } else if (state.equals("prepared")) {
            return 0x00FF88; // Green
        }
        // Other states use the default color, though the bar is hidden for them.
        return super.getBarColor(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        String state = tag.getString("State");
        int ticks = tag.getInt("TicksRemaining");

        if (state.isEmpty() || state.equals("unprepared")) {
            tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.state_unprepared"));
            tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.use_to_prepare"));
        } else if (state.equals("preparing")) {
            // Uses the same rounding up to whole seconds as the still-preparing message in use.
            int seconds = (ticks + 19) / 20;
            tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.state_preparing", seconds));
            tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.wait_prepare"));
        } else if (state.equals("prepared")) {
            int seconds = (ticks + 19) / 20;
            tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.state_prepared", seconds));
            tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.use_to_throw"));
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
