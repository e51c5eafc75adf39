/*
 * A payload that tells the client to open the medicinal crafting screen, carrying the position,
 * the allowed recipe ids and whether a portable table is in use. It is encoded as the position, a
 * count, that many ids, then the flag. The handler logs the flow and passes only clientbound
 * messages to the client handler as queued work.
 */
package fr.belretix.eryndorrpcore.network.medicalcrafting;

import fr.belretix.eryndorrpcore.EryndorrpCoreMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenMedicinalCraftingMessage(BlockPos pos, List<Integer> allowedRecipes, boolean isPortable)
		implements
			CustomPacketPayload {
	public static final Type<OpenMedicinalCraftingMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_medicinal_crafting"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenMedicinalCraftingMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
		buffer.writeBlockPos(message.pos());
		// The size prefix tells the decoder how many ints follow.
		buffer.writeInt(message.allowedRecipes().size());
		for (int id : message.allowedRecipes()) {
			buffer.writeInt(id);
		}
		buffer.writeBoolean(message.isPortable());
	}, buffer -> {
		BlockPos pos = buffer.readBlockPos();
		// A zero or negative size leaves the loop unrun and yields an empty list.
		int size = buffer.readInt();
		List<Integer> allowed = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			allowed.add(buffer.readInt());
		}
		boolean isPortable = buffer.readBoolean();
		return new OpenMedicinalCraftingMessage(pos, allowed, isPortable);
	});

	@Override
	public Type<OpenMedicinalCraftingMessage> type() {
		return TYPE;
	}

	public static void handleData(final OpenMedicinalCraftingMessage message, final IPayloadContext context) {
		EryndorrpCoreMod.LOGGER.info("OpenMedicinalCraftingMessage handleData flow=" + context.flow());
		// Messages arriving in any other direction are logged above and otherwise ignored.
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> {
				OpenMedicinalCraftingMessageClientHandler.open(message);
			});
		}
	}
}
