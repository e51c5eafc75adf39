package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Bandage soaked in adrenaline solution: stops the bleeding, heals one heart and gives a short
 * adrenaline buff (30 seconds). Put on a downed player, it gets them back on their feet.
 */
public class AdrenalineBandItem extends Item {
	private static final int BUFF_TICKS = 600;

	public AdrenalineBandItem() {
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
			player.displayClientMessage(Component.literal("§eVous vous appliquez un bandage à l'adrénaline. Votre cœur s'emballe."), true);
			BandageItem.consume(itemstack, player);
		}
		return itemstack;
	}

	/**
	 * Called by SyringeEvents once the timed application on another player is over.
	 */
	public void applyToOther(ItemStack itemstack, Player user, ServerPlayer target) {
		if (KnockoutManager.isKnockedOut(target)) {
			KnockoutManager.reviveImmediate(target, user instanceof ServerPlayer reviver ? reviver : null, 6.0F);
		}
		treat(target);
		BandageItem.announce(user, target, "un bandage à l'adrénaline");
		BandageItem.consume(itemstack, user);
	}

	private static void treat(ServerPlayer target) {
		KnockoutManager.clearBleeding(target);
		target.heal(2.0F);
		target.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.ADRENALINE_BUFF, BUFF_TICKS, 0));
		BandageItem.playCareSound(target);
	}
}
