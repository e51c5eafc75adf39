/*
 * After each tick of a player whose inventory is locked, keeps exactly one of that player's own
 * balise cards in hotbar slot 8. The card is taken in priority order from the cursor, then the
 * offhand, then the first main-inventory slot holding one. Every other owned copy is removed, and
 * a fresh card is minted when none exists. If anything moved, the inventory is marked changed and
 * the full menu state is resent to the client.
 */
package fr.belretix.eryndorrpcore.idcard;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "eryndorrp_core")
public final class BaliseSlotGuard {
	private static final int LOCKED_HOTBAR_SLOT = 8;

	private BaliseSlotGuard() {
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (!BaliseInventoryLockService.isLocked(player))
			return;

		boolean changed = enforceBaliseSlot(player);
		if (changed) {
			player.getInventory().setChanged();
			player.containerMenu.broadcastFullState();
		}
	}

	/**
	 * Returns whether the cursor, the offhand or any slot was modified; the tick handler resyncs
	 * only in that case.
	 */
	private static boolean enforceBaliseSlot(ServerPlayer player) {
		List<ItemStack> items = player.getInventory().items;
		UUID playerUuid = player.getUUID();
		boolean changed = false;

		ItemStack carried = player.containerMenu.getCarried();
		ItemStack cardToLock = ItemStack.EMPTY;
		// A card on the cursor takes priority; it is copied before the cursor is cleared so the
		// stack is kept.
		if (isOwnedBalise(carried, playerUuid)) {
			cardToLock = carried.copy();
			player.containerMenu.setCarried(ItemStack.EMPTY);
			changed = true;
		}

		List<Integer> ownedBaliseSlots = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (isOwnedBalise(items.get(i), playerUuid)) {
				ownedBaliseSlots.add(i);
			}
		}

		// The offhand card is chosen only if the cursor held none, but the offhand is cleared in
		// either case.
		if (isOwnedBalise(player.getInventory().offhand.get(0), playerUuid)) {
			if (cardToLock.isEmpty()) {
				cardToLock = player.getInventory().offhand.get(0).copy();
			}
			player.getInventory().offhand.set(0, ItemStack.EMPTY);
			changed = true;
		}

		for (int i = 0; i < ownedBaliseSlots.size(); i++) {
			int slot = ownedBaliseSlots.get(i);
			if (cardToLock.isEmpty()) {
				cardToLock = items.get(slot).copy();
			}
			// Une balise déjà seule dans le slot verrouillé reste en place, les autres sont retirées
			if (slot == LOCKED_HOTBAR_SLOT && i == 0) {
				continue;
			}
			items.set(slot, ItemStack.EMPTY);
			changed = true;
		}

		// This stays true only when no owned card was found anywhere, which also triggers the
		// profile refresh below.
		boolean minted = cardToLock.isEmpty();
		if (minted) {
			cardToLock = createOwnedBalise(player);
			changed = true;
		}

		ItemStack lockedStack = items.get(LOCKED_HOTBAR_SLOT);
		// Slot 8 is rewritten unless it already holds an owned card that matches the chosen one in
		// count and components. For example, a cursor card that differs from the card in slot 8
		// replaces it, and the owned card it displaces is discarded.
		if (!isOwnedBalise(lockedStack, playerUuid) || !ItemStack.matches(lockedStack, cardToLock)) {
			ItemStack previous = lockedStack.copy();
			items.set(LOCKED_HOTBAR_SLOT, cardToLock);
			changed = true;
			// A displaced non-owned item is returned to the inventory; whatever does not fit
			// is dropped at the player's feet.
			if (!previous.isEmpty() && !isOwnedBalise(previous, playerUuid)) {
				player.getInventory().add(previous);
				// Inventory.add shrinks the stack by what it accepts, so any count left here did
				// not fit.
				if (!previous.isEmpty()) {
					player.drop(previous, false);
				}
			}
		}
		// A minted card takes the active profile's card data, so a later switch saves that data back.
		if (minted) {
			ProfileService.refreshIdCardForProfile(player, ProfileService.getActiveProfileId(player));
		}

		return changed;
	}

	private static ItemStack createOwnedBalise(ServerPlayer player) {
		ItemStack card = new ItemStack(EryndorrpCoreModItems.BALISE.get(), 1);
		// Custom data starts as a copy and is stored back on the stack only by setCustomTag at the
		// end.
		CompoundTag tag = getCustomTagCopy(card);
		tag.putUUID("OwnerUUID", player.getUUID());
		tag.putUUID("CardUUID", UUID.randomUUID());
		tag.putString("RoleplayName", player.getName().getString());
		tag.putString("Sex", "Non renseigné");
		tag.putString("BirthDateOrAge", "Non renseigné");
		tag.putString("Height", "Non renseigné");
		tag.putString("Job", "Sans emploi");
		tag.putString("MedicalStatus", "Non renseigné");
		// Trauma capacity is three times max health, rounded and at least 1; for example, 20 max
		// health gives 60.
		tag.putInt("TraumaCapacity", Math.max(1, Math.round(player.getMaxHealth() * 3.0F)));
		tag.putInt("HeadTraumaHits", 0);
		tag.putInt("TorsoTraumaHits", 0);
		tag.putInt("LeftArmTraumaHits", 0);
		tag.putInt("RightArmTraumaHits", 0);
		tag.putInt("LeftLegTraumaHits", 0);
		tag.putInt("RightLegTraumaHits", 0);
		// Any pending trauma data for the player is consumed and merged in before the tag is
		// written to the card.
		HeadTraumaTracker.applyTraumaData(tag, HeadTraumaTracker.consumePendingTraumaData(player));
		setCustomTag(card, tag);
		return card;
	}

	/**
	 * A card counts as owned only if its custom data has an OwnerUUID equal to this player's UUID,
	 * so cards without an owner never match.
	 */
	private static boolean isOwnedBalise(ItemStack stack, UUID playerUuid) {
		if (!stack.is(EryndorrpCoreModItems.BALISE.get()))
			return false;
		CompoundTag tag = getCustomTagCopy(stack);
		return tag.hasUUID("OwnerUUID")
				&& tag.getUUID("OwnerUUID").equals(playerUuid);
	}

	private static CompoundTag getCustomTagCopy(ItemStack stack) {
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		return customData.copyTag();
	}

	private static void setCustomTag(ItemStack stack, CompoundTag tag) {
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}
}
