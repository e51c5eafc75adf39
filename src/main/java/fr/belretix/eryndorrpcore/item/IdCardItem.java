package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.idcard.IdCardService;
import fr.belretix.eryndorrpcore.network.idcard.OpenIdCardScreenMessageClientHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * The id balise. Using it opens the card screen from the held stack; the screen is editable only
 * for the card's owner. The server stamps the first holder as owner, as the card messages do.
 */
public class IdCardItem extends Item {
	public IdCardItem() {
		// One card per slot, so the screen always works on a single stack.
		super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player entity, InteractionHand hand) {
		ItemStack itemstack = entity.getItemInHand(hand);
		// The screen opens on the client while the server stamps the owner. Neither side waits for
		// the other.
		if (world.isClientSide()) {
			// The client handler class is only reached on the client side of this branch, so a
			// dedicated server never loads it.
			OpenIdCardScreenMessageClientHandler.openLocal(entity, itemstack, hand == InteractionHand.OFF_HAND);
		} else if (entity instanceof ServerPlayer serverPlayer) {
			// Sets the owner on the first holder; a card that already has an owner is left to
			// IdCardService.
			IdCardService.ensureOwner(serverPlayer, itemstack);
		}
		// Success on the client and consume on the server, so only the client swings the arm.
		return InteractionResultHolder.sidedSuccess(itemstack, world.isClientSide());
	}
}
