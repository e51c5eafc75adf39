/*
 * Tells clients that one entity has started or stopped carrying another. Both entities are named
 * by network entity id, with a one-byte carry type and a flag for start versus stop. The codec
 * writes the four record fields in declaration order. The handler moves to the main thread before
 * passing them unchanged to CarryClientManager.
 */
package fr.belretix.eryndorrpcore.network.carry;

import fr.belretix.eryndorrpcore.carry.client.CarryClientManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncCarryStateMessage(int carrierEntityId, int carriedEntityId, byte carryTypeId, boolean isCarrying)
		implements
		CustomPacketPayload {

	public static final Type<SyncCarryStateMessage> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "sync_carry_state"));

	/**
	 * Field order here is the wire order and must match the constructor's parameter order. The two
	 * ids use variable-length ints and the type a single signed byte.
	 */
	public static final StreamCodec<FriendlyByteBuf, SyncCarryStateMessage> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, SyncCarryStateMessage::carrierEntityId,
			ByteBufCodecs.VAR_INT, SyncCarryStateMessage::carriedEntityId,
			ByteBufCodecs.BYTE, SyncCarryStateMessage::carryTypeId,
			ByteBufCodecs.BOOL, SyncCarryStateMessage::isCarrying,
			SyncCarryStateMessage::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handleData(final SyncCarryStateMessage message, final IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.flow().isClientbound()) {
				// Le client écoute cette info pour savoir si un joueur est en train de
				// porter quelqu'un !
				CarryClientManager.handleCarryStateSync(
						message.carrierEntityId(),
						message.carriedEntityId(),
						message.carryTypeId(),
						message.isCarrying());
			}
		});
	}
}
