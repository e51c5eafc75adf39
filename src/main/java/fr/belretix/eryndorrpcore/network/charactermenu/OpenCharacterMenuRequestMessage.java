/*
 * Client request to open the character menu, carrying no data. Before any work is queued, the
 * server handler drops anything not sent toward the server or not from a ServerPlayer. On the main
 * thread it checks the "characterMenu" permission and, only if it is granted, answers that same
 * player with OpenCharacterMenuResponseMessage.
 */
package fr.belretix.eryndorrpcore.network.charactermenu;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenCharacterMenuRequestMessage() implements CustomPacketPayload {

	public static final Type<OpenCharacterMenuRequestMessage> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_character_menu_request"));

	/**
	 * The encoder writes nothing and the decoder returns a fresh instance, so the packet is only
	 * its type id.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenCharacterMenuRequestMessage> STREAM_CODEC = StreamCodec
			.of((buffer, message) -> {
			}, buffer -> new OpenCharacterMenuRequestMessage());

	@Override
	public Type<OpenCharacterMenuRequestMessage> type() {
		return TYPE;
	}

	@SuppressWarnings("null")
	public static void handleData(final OpenCharacterMenuRequestMessage message, final IPayloadContext context) {
		if (context.flow() != PacketFlow.SERVERBOUND)
			return;

		if (context.player() instanceof ServerPlayer player) {
			context.enqueueWork(() -> {
				// A denied request gets no reply, so the client sees nothing happen.
				if (CommandPermissionProcedure.hasPermission(player, "characterMenu")) {
					PacketDistributor.sendToPlayer(player, new OpenCharacterMenuResponseMessage());
				}
			});
		}
	}
}
