/*
 * Makes a held splint a three-second treatment. Use starts the hold, and after 60 ticks the server
 * asks HeadTraumaTracker whether the player has limb trauma, then heals an amount derived from the
 * player's trauma capacity. With no limb trauma it only shows a note and keeps the stack;
 * otherwise it plays a sound, confirms, and uses one splint outside creative.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Splint for broken limbs: heals a quarter of the trauma capacity, spread over the arms and legs.
 * Without limb trauma on the balise, nothing is used.
 */
public class SplintItem extends Item {
	public SplintItem() {
		super(new Item.Properties().stacksTo(16));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		return 60;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		entity.startUsingItem(hand);
		return InteractionResultHolder.consume(entity.getItemInHand(hand));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		if (!world.isClientSide() && entity instanceof ServerPlayer player) {
			// This check runs first, so a useless application spends the hold time but no splint.
			if (!HeadTraumaTracker.hasLimbTrauma(player)) {
				player.displayClientMessage(Component.literal("§eAucun membre blessé à immobiliser."), true);
				return itemstack;
			}
			// A quarter of the capacity, rounded up: 15 with the default capacity of 60.
			int amount = (int) Math.ceil(HeadTraumaTracker.computeTraumaCapacity(player) * 0.25D);
			// Example: a capacity of 50 gives ceil(12.5) = 13 points of healing.
			HeadTraumaTracker.healLimbTrauma(player, amount);
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WOOD_HIT, SoundSource.PLAYERS, 0.8F, 1.2F);
			player.displayClientMessage(Component.literal("§aVous posez une attelle. Le membre est immobilisé."), true);
			if (!player.getAbilities().instabuild) {
				itemstack.shrink(1);
			}
		}
		return itemstack;
	}
}
