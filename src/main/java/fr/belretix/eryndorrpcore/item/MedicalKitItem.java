/*
 * Makes a self-use care kit. use starts a 100-tick action, then finishUsingItem on the server
 * stops the bleeding through KnockoutManager, removes poison, heals, reduces head trauma through
 * HeadTraumaTracker and uses up one kit. Nothing is given back, and on the client side the stack
 * is returned unchanged.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.knockout.KnockoutManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Care kit. Doctors spend it in the medical treatments; used on oneself it stops the bleeding,
 * clears poison, heals four hearts and a quarter of the trauma.
 */
public class MedicalKitItem extends Item {
	public MedicalKitItem() {
		super(new Item.Properties().stacksTo(8).rarity(Rarity.UNCOMMON));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		// 100 ticks, five seconds; finishUsingItem only runs if the use is held for the whole
		// time.
		return 100;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		entity.startUsingItem(hand);
		return InteractionResultHolder.consume(entity.getItemInHand(hand));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		if (!world.isClientSide() && entity instanceof ServerPlayer player) {
			KnockoutManager.clearBleeding(player);
			player.removeEffect(MobEffects.POISON);
			// 8.0 health is four hearts.
			player.heal(8.0F);
			// 25 is a percentage, so a quarter of the trauma is healed.
			HeadTraumaTracker.healTraumaPercent(player, 25);
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.HONEY_DRINK, SoundSource.PLAYERS, 1.0F, 1.0F);
			player.displayClientMessage(Component.literal("§aVous utilisez une trousse de soins. Vous vous sentez mieux."), true);
			if (!player.getAbilities().instabuild) {
				// Creative players keep the kit.
				itemstack.shrink(1);
			}
		}
		return itemstack;
	}
}
