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
 * Bandage with hemostatic powder: stops the bleeding and gives the hemostatic buff for one
 * minute. MedicalEffectsHandler counts HemostaticDebuffTimer down (20 per second) and then swaps
 * the buff for the hemostatic debuff.
 */
public class HemostaticBandItem extends Item {
	/**
	 * 1200 ticks, 60 seconds; the timer is in ticks like the effect duration.
	 */
	private static final int BUFF_TICKS = 1200;

	public HemostaticBandItem() {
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
			player.displayClientMessage(Component.literal("§aVous vous appliquez un bandage hémostatique. L'hémorragie est stoppée."), true);
			BandageItem.consume(itemstack, player);
		}
		return itemstack;
	}

	/**
	 * Called by SyringeEvents once the timed application on another player is over.
	 */
	public void applyToOther(ItemStack itemstack, Player user, ServerPlayer target) {
		treat(target);
		BandageItem.announce(user, target, "un bandage hémostatique");
		BandageItem.consume(itemstack, user);
	}

	private static void treat(ServerPlayer target) {
		KnockoutManager.clearBleeding(target);
		// The effect outlasts the timer by a second so the handler, not the expiry, ends it and
		// applies the debuff.
		target.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF, BUFF_TICKS + 20, 0));
		target.getPersistentData().putInt("HemostaticDebuffTimer", BUFF_TICKS);
		BandageItem.playCareSound(target);
	}
}
