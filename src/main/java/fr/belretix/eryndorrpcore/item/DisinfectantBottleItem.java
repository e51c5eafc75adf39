/*
 * Makes a disinfectant that is applied by holding right click. use starts a 40-tick action, then
 * finishUsingItem on the server clears poison and wither, heals, plays a sound and trades one
 * bottle for an empty one. On the client side the stack is returned unchanged.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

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
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Disinfectant poured on the wounds: clears the infection (poison and wither) and heals half a
 * heart. The empty bottle is given back.
 */
public class DisinfectantBottleItem extends Item {
	public DisinfectantBottleItem() {
		super(new Item.Properties().stacksTo(16));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		// 40 ticks, two seconds of holding right click.
		return 40;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		entity.startUsingItem(hand);
		return InteractionResultHolder.consume(entity.getItemInHand(hand));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		if (!world.isClientSide() && entity instanceof ServerPlayer player) {
			player.removeEffect(MobEffects.POISON);
			player.removeEffect(MobEffects.WITHER);
			// 1.0 health is half a heart.
			player.heal(1.0F);
			// A null player in playSound sends the bottle sound to every nearby player, the user
			// included.
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1.0F, 1.0F);
			player.displayClientMessage(Component.literal("§aVous désinfectez vos plaies. Ça pique, mais l'infection recule."), true);
			// Creative players keep the bottle and get no empty one.
			if (!player.getAbilities().instabuild) {
				itemstack.shrink(1);
				ItemStack emptyBottle = new ItemStack(EryndorrpCoreModItems.EMPTY_BOTTLE.get(), 1);
				// A used-up stack is replaced by the empty bottle in hand.
				if (itemstack.isEmpty()) {
					return emptyBottle;
				}
				// When bottles remain, for example 5 becoming 4, the empty bottle goes to the
				// inventory, or is dropped by the player if it does not fit.
				if (!player.getInventory().add(emptyBottle)) {
					player.drop(emptyBottle, false);
				}
			}
		}
		return itemstack;
	}
}
