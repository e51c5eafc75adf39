package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;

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
 * Box of five herbal pills: each pill heals one heart and gives the herbal resistance effect for
 * three minutes. The box breaks once its five pills are taken.
 */
public class HerbalPillBoxItem extends Item {
	/**
	 * 3600 ticks, 3 minutes.
	 */
	private static final int RESISTANCE_TICKS = 3600;

	public HerbalPillBoxItem() {
		// Durability 5 means five pills; an item with durability stacks to one.
		super(new Item.Properties().durability(5));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.EAT;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		// 24 ticks, a little over a second, like eating.
		return 24;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		entity.startUsingItem(hand);
		return InteractionResultHolder.consume(entity.getItemInHand(hand));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		if (!world.isClientSide() && entity instanceof ServerPlayer player) {
			// 2.0 health is one heart.
			player.heal(2.0F);
			player.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.HERBAL_RESISTANCE, RESISTANCE_TICKS, 0));
			player.displayClientMessage(Component.literal("§aVous avalez une pilule aux herbes. Vous vous sentez plus résistant."), true);
			// One pill per use; the box is used up with its last pill.
			if (!player.getAbilities().instabuild) {
				// Damage is set directly, so enchantments play no part. Example: damage 4 goes to
				// 5, which reaches the maximum of 5, so the box is removed.
				itemstack.setDamageValue(itemstack.getDamageValue() + 1);
				if (itemstack.getDamageValue() >= itemstack.getMaxDamage()) {
					itemstack.shrink(1);
				}
			}
		}
		return itemstack;
	}
}
