/*
 * Client-to-server request to edit a ticket validator's name whitelist: action 0 adds name and
 * action 1 removes the entry at removeIndex. The server first requires the player to be able to
 * reach the block and to hold the manage permission. It then applies the change to the block
 * entity. Finally it replies to the same player with the whole resulting list as a
 * TicketValidatorSyncWhitelistMessage.
 */
package fr.belretix.eryndorrpcore.network.ticket;

import fr.belretix.eryndorrpcore.block.entity.TicketValidatorBlockEntity;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * name is read only by action 0 and removeIndex only by action 1, yet the codec encodes all four
 * fields each time, with name capped at 64 characters.
 */
public record TicketValidatorUpdateWhitelistMessage(BlockPos blockPos, int action, String name, int removeIndex) implements CustomPacketPayload {
    public static final Type<TicketValidatorUpdateWhitelistMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "ticket_validator_update_whitelist"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TicketValidatorUpdateWhitelistMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBlockPos(msg.blockPos);
                buf.writeInt(msg.action);
                buf.writeUtf(msg.name, 64);
                buf.writeInt(msg.removeIndex);
            },
            buf -> new TicketValidatorUpdateWhitelistMessage(buf.readBlockPos(), buf.readInt(), buf.readUtf(64), buf.readInt())
    );

    @Override
    public Type<TicketValidatorUpdateWhitelistMessage> type() {
        return TYPE;
    }

    public static void handleData(final TicketValidatorUpdateWhitelistMessage msg, final IPayloadContext ctx) {
        if (ctx.flow() == PacketFlow.SERVERBOUND) {
            if (ctx.player() instanceof ServerPlayer player) {
                ctx.enqueueWork(() -> {
                    // Only a manager in reach, as the screen shows the admin widgets to, may change the list.
                    if (!player.canInteractWithBlock(msg.blockPos, 4.0)
                            || !CommandPermissionProcedure.hasPermission(player, "ticketvalidator.manage")) {
                        return;
                    }
                    BlockEntity be = player.level().getBlockEntity(msg.blockPos);
                    if (be instanceof TicketValidatorBlockEntity validator) {
                        if (msg.action == 0) {
                            // A false result from addName shows the red action-bar notice and
                            // returns before the reply, so the client's list is not resynced.
                            if (!validator.addName(msg.name)) {
                                player.displayClientMessage(Component.literal("§cNom déjà dans la liste ou liste pleine."), true);
                                return;
                            }
                        } else if (msg.action == 1) {
                            // The index comes straight from the client, and removeName alone
                            // decides how an out-of-range value is handled.
                            validator.removeName(msg.removeIndex);
                        }
                        // Any other action value changes nothing, but the current list is still
                        // sent back.
                        List<String> names = validator.getAllowedNames();
                        PacketDistributor.sendToPlayer(player, new TicketValidatorSyncWhitelistMessage(msg.blockPos, names));
                    }
                });
            }
        }
    }
}
