package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Bandage soaked in antibiotic gel: stops the bleeding, clears the infection (poison and hunger)
 * and heals one heart.
 */
public class AntibioticBandItem extends Item {
	public AntibioticBandItem() {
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
			treat(player);
			player.displayClientMessage(Component.literal("§aVous vous appliquez un bandage antibiotique. L'infection recule."), true);
			BandageItem.consume(itemstack, player);
		}
		return itemstack;
	}

	/**
	 * Called by SyringeEvents once the timed application on another player is over.
	 */
	public void applyToOther(ItemStack itemstack, Player user, ServerPlayer target) {
		treat(target);
		BandageItem.announce(user, target, "un bandage antibiotique");
		BandageItem.consume(itemstack, user);
	}

	private static void treat(ServerPlayer target) {
		KnockoutManager.clearBleeding(target);
		target.removeEffect(MobEffects.POISON);
		target.removeEffect(MobEffects.HUNGER);
		target.heal(2.0F);
		BandageItem.playCareSound(target);
	}
}
