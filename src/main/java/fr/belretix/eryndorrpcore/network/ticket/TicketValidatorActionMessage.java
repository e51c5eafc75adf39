/*
 * Client-to-server request from the ticket validator screen that edits the custom data of a ticket
 * in the sender's main inventory. The server re-reads the given slot and checks it still holds a
 * TicketItem. Action 0 then checks the ticket's roleplay name against the validator block's
 * whitelist and either sets up or consumes uses. Action 1 overwrites or clears the counters and
 * requires the manage permission. In each branch the item's CUSTOM_DATA tag is copied, edited and
 * stored back, and then the inventory and open menu are resynced.
 */
package fr.belretix.eryndorrpcore.network.ticket;

import fr.belretix.eryndorrpcore.block.entity.TicketValidatorBlockEntity;
import fr.belretix.eryndorrpcore.item.TicketItem;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * slotIndex indexes the main inventory item list, and action selects validate (0) or edit (1).
 * remainingUses, maxUses and clearAssignment are read only by action 1. blockPos is read only by
 * action 0.
 */
public record TicketValidatorActionMessage(
        int slotIndex,
        int action,
        int remainingUses,
        int maxUses,
        boolean clearAssignment,
        BlockPos blockPos
) implements CustomPacketPayload {

    public static final Type<TicketValidatorActionMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "ticket_validator_action"));

    /**
     * Fields are written in declaration order, as four ints, a boolean and a block position, and
     * the decoder must read them back in exactly that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TicketValidatorActionMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                buffer.writeInt(message.slotIndex);
                buffer.writeInt(message.action);
                buffer.writeInt(message.remainingUses);
                buffer.writeInt(message.maxUses);
                buffer.writeBoolean(message.clearAssignment);
                buffer.writeBlockPos(message.blockPos);
            },
            buffer -> new TicketValidatorActionMessage(
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readBoolean(),
                    buffer.readBlockPos()
            )
    );

    @Override
    public Type<TicketValidatorActionMessage> type() {
        return TYPE;
    }

    public static void handleData(final TicketValidatorActionMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                // Vérifier le slot
                int slot = message.slotIndex;
                // The index comes from the client, so it is bounds-checked against the item list,
                // and an out-of-range value drops the request without feedback.
                if (slot < 0 || slot >= player.getInventory().items.size()) {
                    return; // Slot invalide
                }

                ItemStack itemStack = player.getInventory().items.get(slot);
                // The stack may have changed since the screen opened, so the item type is checked
                // again on the server.
                if (!(itemStack.getItem() instanceof TicketItem)) {
                    return; // L'item n'est plus un ticket
                }

                CustomData customData = itemStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                // copyTag returns a copy, so edits reach the ticket only when a branch stores the
                // tag back with itemStack.set.
                CompoundTag tag = customData.copyTag();

                if (message.action == 0) { // Bouton Valider
                    
                    // --- Vérification de la Whitelist NOM ROLEPLAY ---
                    BlockEntity be = player.level().getBlockEntity(message.blockPos);
                    if (be instanceof TicketValidatorBlockEntity validator) {
                        // A ticket without RoleplayName is checked against the whitelist as an
                        // empty name, and the validator's isAllowed decides the outcome.
                        String ownerName = tag.contains("RoleplayName") ? tag.getString("RoleplayName") : "";
                        if (!validator.isAllowed(ownerName)) {
                            // Bloqué par la whitelist des noms
                            player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1.0f, 0.6f);
                            player.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket_validator.not_whitelisted"), true);
                            return;
                        }
                    } else {
                        // If there is no validator at the sent position, the ticket is left
                        // untouched and, like the other early returns, this skips the resync at
                        // the end.
                        return; // Aucun valideur à cette position
                    }

                    // A ticket with no MaxUtilisation is treated as new: the first validation only
                    // sets it to 5 of 5 uses and consumes none.
                    if (!tag.contains("MaxUtilisation")) {
                        // Activation pour la première fois
                        tag.putInt("MaxUtilisation", 5);
                        tag.putInt("RemainingUtilisation", 5);
                        itemStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                        
                        player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0f, 1.2f);
                        player.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket_validator.configured_default"), true);
                    } else {
                        // getInt yields 0 for a missing key, so a ticket that has MaxUtilisation
                        // but no RemainingUtilisation falls into the already-expired branch.
                        int remaining = tag.getInt("RemainingUtilisation");
                        int max = tag.getInt("MaxUtilisation");

                        // Example: 1 of 5 remaining becomes 0, the use message shows 0 and 5, and
                        // the expiry message follows. A later press then reaches the
                        // already-expired branch.
                        if (remaining > 0) {
                            remaining--;
                            tag.putInt("RemainingUtilisation", remaining);
                            itemStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

                            player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 1.0f, 1.0f);
                            player.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket_validator.use_consumed", remaining, max), true);

                            if (remaining == 0) {
                                player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.5f, 1.0f);
                                player.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket_validator.now_expired"), true);
                            }
                        } else {
                            player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1.0f, 0.6f);
                            player.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket_validator.already_expired"), true);
                        }
                    }
                } else if (message.action == 1) { // Bouton Modifier
                    // Editing requires the manage permission, and without it the request is
                    // dropped with no feedback.
                    if (!CommandPermissionProcedure.hasPermission(player, "ticketvalidator.manage")) {
                        return; // Réservé aux gestionnaires, comme les champs admin de l'écran
                    }
                    // Clearing removes the name and both counters, so the next validation checks
                    // an empty name against the whitelist and then applies the default 5 uses
                    // again.
                    if (message.clearAssignment) {
                        tag.remove("RoleplayName");
                        tag.remove("RemainingUtilisation");
                        tag.remove("MaxUtilisation");
                    } else {
                        // Otherwise the counters are stored exactly as the client sent them, and
                        // the roleplay name is kept.
                        tag.putInt("RemainingUtilisation", message.remainingUses);
                        tag.putInt("MaxUtilisation", message.maxUses);
                    }
                    itemStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    
                    player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
                    player.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket_validator.updated_success"), true);
                }

                // Marks the inventory changed and pushes the full menu state so the client sees
                // the edited stack. This also runs when the action is neither 0 nor 1 and nothing
                // was edited.
                player.getInventory().setChanged();
                player.containerMenu.broadcastFullState();
            });
        }
    }
}
