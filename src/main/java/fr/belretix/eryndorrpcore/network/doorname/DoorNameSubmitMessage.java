/*
 * Carries a player's chosen door name from client to server and applies it there. The server trims
 * the name and checks that the player can reach the door. An unlocked door stores the name as
 * pending. A locked door first requires a carried key whose LockId tag matches, then renames the
 * lock and each matching key. hasKey and renameOwnedKeys scan the same two inventory lists,
 * matching keys through hasLockId.
 */
package fr.belretix.eryndorrpcore.network.doorname;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.system.LockManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DoorNameSubmitMessage(BlockPos doorPos, String doorName) implements CustomPacketPayload {
    public static final Type<DoorNameSubmitMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "door_name_submit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DoorNameSubmitMessage> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        buf.writeBlockPos(msg.doorPos());
                        // Encoding throws for names over 64 characters, and the decoder rejects
                        // longer strings too, so both sides must keep the same limit.
                        buf.writeUtf(msg.doorName(), 64);
                    },
                    buf -> new DoorNameSubmitMessage(buf.readBlockPos(), buf.readUtf(64))
            );

    @Override
    public Type<DoorNameSubmitMessage> type() {
        return TYPE;
    }

    public static void handleData(final DoorNameSubmitMessage message, final IPayloadContext context) {
        // Only server-side receipt from a ServerPlayer is processed; anything else is dropped
        // without a reply.
        if (context.flow() != PacketFlow.SERVERBOUND || !(context.player() instanceof ServerPlayer player)) {
            return;
        }

        context.enqueueWork(() -> {
            // Whitespace is trimmed, so "  Cave " is stored as "Cave"; blank input is ignored
            // without a message.
            final String name = message.doorName() == null ? "" : message.doorName().trim();
            if (name.isEmpty()) {
                return;
            }

            // Reach check with one block of extra margin; an out-of-range player gets no feedback.
            if (!player.canInteractWithBlock(message.doorPos(), 1.0)) {
                return;
            }

            final String lockId = LockManager.getLockId(player.level(), message.doorPos());
            // With no lock id the name is stored as pending and no key is needed; a locked door
            // needs one of its keys in hand or inventory.
            if (lockId == null || lockId.isBlank()) {
                LockManager.setPendingDoorName(player.level(), message.doorPos(), name);
            } else {
                if (!hasKey(player, lockId)) {
                    return;
                }
                LockManager.setDoorName(lockId, name, player.getServer());
                renameOwnedKeys(player, lockId, name);
            }

            player.displayClientMessage(Component.literal("§aNom enregistré: " + name), true);
        });
    }


    /**
     * Gives each matching key in the main inventory and offhand a gray custom name built from the
     * door name; italic is switched off because custom item names render italic by default.
     */
    private static void renameOwnedKeys(ServerPlayer player, String lockId, String name) {
        Component displayName = Component.literal(LockManager.formatKeyDisplayName(name))
                .withStyle(style -> style.withColor(ChatFormatting.GRAY).withItalic(false));


        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(EryndorrpCoreModItems.KEY.get()) && hasLockId(stack, lockId)) {
                stack.set(DataComponents.CUSTOM_NAME, displayName);
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(EryndorrpCoreModItems.KEY.get()) && hasLockId(stack, lockId)) {
                stack.set(DataComponents.CUSTOM_NAME, displayName);
            }
        }



        // The stacks were changed in place, so the inventory is marked dirty and the open menu
        // resends its full contents, letting the client show the new names.
        player.getInventory().setChanged();
        player.containerMenu.broadcastFullState();
    }

    /** Whether the player carries a key of this lock, in the inventory or the offhand. */
    public static boolean hasKey(Player player, String lockId) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(EryndorrpCoreModItems.KEY.get()) && hasLockId(stack, lockId)) {
                return true;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(EryndorrpCoreModItems.KEY.get()) && hasLockId(stack, lockId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a copy of the stack's custom data; a stack with no custom data, or no LockId entry,
     * never matches.
     */
    private static boolean hasLockId(ItemStack stack, String lockId) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        return tag.contains("LockId") && lockId.equals(tag.getString("LockId"));
    }
}
