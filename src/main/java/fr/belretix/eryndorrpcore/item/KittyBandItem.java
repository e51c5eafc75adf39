package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Small decorated plaster: quick to put on, stops the bleeding and heals half a heart.
 */
public class KittyBandItem extends Item {
	public KittyBandItem() {
		super(new Item.Properties().stacksTo(32));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		return 20;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		entity.startUsingItem(hand);
		return InteractionResultHolder.consume(entity.getItemInHand(hand));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		if (!world.isClientSide() && entity instanceof ServerPlayer player) {
			treat(player);
			player.displayClientMessage(Component.literal("§dVous collez un pansement Kitty sur votre plaie."), true);
			BandageItem.consume(itemstack, player);
		}
		return itemstack;
	}

	/**
	 * Called by SyringeEvents once the timed application on another player is over.
	 */
	public void applyToOther(ItemStack itemstack, Player user, ServerPlayer target) {
		treat(target);
		BandageItem.announce(user, target, "un pansement Kitty");
		BandageItem.consume(itemstack, user);
	}

	private static void treat(ServerPlayer target) {
		KnockoutManager.clearBleeding(target);
		target.heal(1.0F);
		BandageItem.playCareSound(target);
	}
}
