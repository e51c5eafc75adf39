/*
 * Carries a player's edits to the text fields of a balise from the client to the server. The
 * server applies them only when editing is currently allowed for that player and the balise in the
 * chosen hand belongs to them. After a successful save the edit permission is turned off, so each
 * grant covers one save. The fields travel as a hand flag followed by seven length-limited strings
 * in a fixed order.
 */
package fr.belretix.eryndorrpcore.network.idcard;

import fr.belretix.eryndorrpcore.idcard.BaliseEditPermissionService;
import fr.belretix.eryndorrpcore.idcard.IdCardService;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveIdCardDataRequestMessage(
        boolean useOffHand,
        String roleplayName,
        String sex,
        String age,
        String height,
        String job,
        String bloodType,
        String medicalStatus
) implements CustomPacketPayload {

    public static final Type<SaveIdCardDataRequestMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "save_id_card_data_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveIdCardDataRequestMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> encode(buffer, message),
            buffer -> decode(buffer)
    );

    @Override
    public Type<SaveIdCardDataRequestMessage> type() {
        return TYPE;
    }

    public static void handleData(SaveIdCardDataRequestMessage message, IPayloadContext context) {
        // Packets not flowing to the server, or without a ServerPlayer, are ignored, and the
        // checks inside run later on the server thread.
        if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                // This is checked first, so a denied player gets only this action-bar message and
                // nothing else is read.
                if (!BaliseEditPermissionService.canEdit(player)) {
                    player.displayClientMessage(Component.literal("La modification de votre balise est actuellement desactivee."), true);
                    return;
                }
                // The client picks the hand, and the other hand is never tried; if that hand holds
                // no balise, nothing is saved, no message is shown and the permission stays
                // granted.
                InteractionHand hand = message.useOffHand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack stack = player.getItemInHand(hand);
                if (stack.is(EryndorrpCoreModItems.BALISE.get())) {
                    UUID ownerUuid = IdCardService.ensureOwner(player, stack);
                    // A balise whose owner differs from the sender is refused with a message, and
                    // the permission stays granted.
                    if (!ownerUuid.equals(player.getUUID())) {
                        player.displayClientMessage(Component.literal("Impossible de modifier une balise qui n'est pas la vôtre."), true);
                        return;
                    }
                    IdCardService.saveEditableData(
                            player,
                            stack,
                            message.roleplayName(),
                            message.sex(),
                            message.age(),
                            message.height(),
                            message.job(),
                            message.bloodType(),
                            message.medicalStatus()
                    );
                    // Editing is a one-shot permission
                    BaliseEditPermissionService.setCanEdit(player, false);
                    player.displayClientMessage(Component.literal("Balise mise à jour."), true);
                }
            });
        }
    }

    /**
     * Fields must be read in the same order and with the same limits that encode uses; a string
     * longer than its limit makes the read fail instead of being truncated.
     */
    private static SaveIdCardDataRequestMessage decode(RegistryFriendlyByteBuf buffer) {
        return new SaveIdCardDataRequestMessage(
                buffer.readBoolean(),
                buffer.readUtf(64),
                buffer.readUtf(32),
                buffer.readUtf(32),
                buffer.readUtf(32),
                buffer.readUtf(64),
                buffer.readUtf(16),
                buffer.readUtf(128)
        );
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SaveIdCardDataRequestMessage message) {
        buffer.writeBoolean(message.useOffHand());
        // Limits are character counts, the same as the screen's field lengths, so whatever the
        // screen accepts is carried whole.
        buffer.writeUtf(message.roleplayName(), 64);
        buffer.writeUtf(message.sex(), 32);
        buffer.writeUtf(message.age(), 32);
        buffer.writeUtf(message.height(), 32);
        buffer.writeUtf(message.job(), 64);
        buffer.writeUtf(message.bloodType(), 16);
        buffer.writeUtf(message.medicalStatus(), 128);
    }
}
