/*
 * Turns a held syringe into a timed injection: use starts the bow-style hold, and when it ends the
 * server clears slowness, mining fatigue and weakness, grants resistance and nausea, plays a sound
 * and shows an action-bar message. Outside creative it uses one syringe and hands back an empty
 * one, either in the hand slot or in the inventory.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Painkiller shot: lifts the pain debuffs (slowness, mining fatigue, weakness) and dulls the hits
 * for 30 seconds, at the cost of a few seconds of nausea. The empty syringe is given back.
 */
public class MorphineSyringeItem extends Item {
	public MorphineSyringeItem() {
		super(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		// Ticks of holding before finishUsingItem runs: 30 ticks is a second and a half.
		return 30;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		entity.startUsingItem(hand);
		return InteractionResultHolder.consume(entity.getItemInHand(hand));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		// Only the server side changes effects and the stack; the client gets the stack back
		// untouched.
		if (!world.isClientSide() && entity instanceof ServerPlayer player) {
			player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
			player.removeEffect(MobEffects.DIG_SLOWDOWN);
			player.removeEffect(MobEffects.WEAKNESS);
			player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 0)); // 30s
			player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0)); // 5s
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.HONEY_BLOCK_PLACE, SoundSource.PLAYERS, 1.0F, 1.0F);
			player.displayClientMessage(Component.literal("§bVous vous injectez de la morphine. La douleur s'efface..."), true);
			if (!player.getAbilities().instabuild) {
				itemstack.shrink(1);
				// Example in survival: with three syringes the stack drops to two and the empty
				// syringe goes to the inventory, or lands at the feet when the inventory is full.
				// With one syringe the stack empties and the returned empty syringe takes its
				// place.
				ItemStack emptySyringe = new ItemStack(EryndorrpCoreModItems.EMPTY_SYRINGE.get(), 1);
				// A used-up stack is replaced by the empty syringe in hand.
				if (itemstack.isEmpty()) {
					return emptySyringe;
				}
				if (!player.getInventory().add(emptySyringe)) {
					player.drop(emptySyringe, false);
				}
			}
		}
		return itemstack;
	}
}
