/*
 * A rare item with durability 1 that runs a 140-tick use with the bow animation. When a use
 * finishes, the client opens a minigame screen found by reflection and the server marks the
 * player's persistent data with USE_FINISHED_TAG.
 */
package fr.belretix.eryndorrpcore.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class FirstAidKitItem extends Item {
	/** Set on the player by a finished use; the minigame's completion needs it and spends it. */
	public static final String USE_FINISHED_TAG = "FirstAidKitUseFinished";

	public FirstAidKitItem() {
		super(new Item.Properties().durability(1).rarity(Rarity.RARE));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		// 140 ticks is 7 seconds at 20 ticks per second.
		return 140;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		InteractionResultHolder<ItemStack> ar = super.use(world, entity, hand);
		// Starts the timed use, so finishUsingItem runs once the duration runs out.
		entity.startUsingItem(hand);
		return ar;
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		if (world.isClientSide()) {
        	try {
				// The screen is looked up by class name, so this class never refers to it
				// directly. If the lookup or call fails, no screen opens.
				Class<?> screenClass = Class.forName("fr.belretix.eryndorrpcore.client.gui.FirstAidKitMinigameScreen");
				screenClass.getMethod("open").invoke(null);
			} catch (Throwable ignored) {}
		} else {
			entity.getPersistentData().putBoolean(USE_FINISHED_TAG, true);
		}
		// The stack is returned unchanged. Finishing a use does not use up the kit or its
		// durability here.
		return itemstack;
	}
}
