/*
 * Carries a client request to rename a padlocked door and, optionally, copy its key, and applies
 * it on the server. STREAM_CODEC writes and reads the record's three fields in the same order.
 * handleData runs the work on the main thread through enqueueWork. It first requires the sender to
 * hold a key for the lock (checked by DoorNameSubmitMessage.hasKey), then stores the new name
 * through LockManager. Only after that, if createKey is set, does it turn one blank key from the
 * inventory into a key bound to the lock.
 */
package fr.belretix.eryndorrpcore.network.padlock;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.network.doorname.DoorNameSubmitMessage;
import fr.belretix.eryndorrpcore.system.LockManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PadlockActionRequestMessage(String lockId, String newDoorName, boolean createKey) implements CustomPacketPayload {

	/**
	 * Identifies this payload on the wire; type() returns it.
	 */
	public static final CustomPacketPayload.Type<PadlockActionRequestMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "padlock_action_request"));

	/**
	 * Writes lockId, newDoorName, then createKey, and the decoder reads them back in that order,
	 * so a new field must go at the same position in both lambdas.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, PadlockActionRequestMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, PadlockActionRequestMessage message) -> {
		buffer.writeUtf(message.lockId());
		buffer.writeUtf(message.newDoorName());
		buffer.writeBoolean(message.createKey());
	}, (RegistryFriendlyByteBuf buffer) -> new PadlockActionRequestMessage(buffer.readUtf(), buffer.readUtf(), buffer.readBoolean()));

	@Override
	public CustomPacketPayload.Type<PadlockActionRequestMessage> type() {
		return TYPE;
	}

	public static void handleData(PadlockActionRequestMessage message, final IPayloadContext context) {
		context.enqueueWork(() -> {
			Player player = context.player();
			// Only a server-side player is acted on; a null player or a client-side level ends the
			// task with no change.
			if (player == null || player.level().isClientSide()) {
				return;
			}
			// The padlock screen opens for a key held in hand, so only a holder of this lock's key
			// may rename it or copy the key.
			if (!DoorNameSubmitMessage.hasKey(player, message.lockId())) {
				return;
			}

			// The name is stored before the key branch, so the rename still takes effect when the
			// copy later fails for lack of a blank key.
			LockManager.setDoorName(message.lockId(), message.newDoorName(), player.getServer());

			if (message.createKey()) {
				// A blank key is one without a LockId in its custom data
				int blankKeySlot = -1;
				// Scans every inventory slot in index order and stops at the first blank key; keys
				// already bound to a lock are skipped.
				for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
					ItemStack slot = player.getInventory().getItem(i);
					if (slot.is(EryndorrpCoreModItems.KEY.get())) {
						CustomData customData = slot.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
						// An item with no custom data yields CustomData.EMPTY, whose tag has no
						// LockId, so it counts as blank.
						CompoundTag tag = customData.copyTag();
						if (!tag.contains("LockId")) {
							blankKeySlot = i;
							break;
						}
					}
				}

				if (blankKeySlot == -1) {
					// The true flag shows the refusal on the action bar rather than in chat, and
					// no key is consumed on this path.
					player.displayClientMessage(Component.literal("§cVous avez besoin d'une clé vierge pour dupliquer cette clé."), true);
					return;
				}

				// One item is removed from that slot before the bound key is built, so a stack of
				// several blanks loses just one.
				player.getInventory().removeItem(blankKeySlot, 1);
				ItemStack keyStack = new ItemStack(EryndorrpCoreModItems.KEY.get());
				CompoundTag keyTag = new CompoundTag();
				// Binding is only this LockId entry, which is what the blank-key scan tests, so a
				// copied key is never later taken as blank.
				keyTag.putString("LockId", message.lockId());
				keyStack.set(DataComponents.CUSTOM_DATA, CustomData.of(keyTag));
				// The display name comes from LockManager.formatKeyDisplayName applied to the new
				// door name, styled gray and non-italic.
				keyStack.set(DataComponents.CUSTOM_NAME, Component.literal(LockManager.formatKeyDisplayName(message.newDoorName())).withStyle(style -> style.withColor(ChatFormatting.GRAY).withItalic(false)));

				// If the inventory has no room, the key is dropped into the world by the player
				// instead of being lost.
				if (!player.getInventory().add(keyStack)) {
					player.drop(keyStack, false);
				}
			}
		});
	}
}
