/*
 * Payload handled on the client that carries everything the workbench screen shows: position,
 * allowed recipe ids, a 72-slot storage snapshot, water level and capacity, and the state of any
 * craft in progress (recipe, batch totals and progress ticks). When it arrives client-bound,
 * handleData queues OpenScientistWorkbenchMessageClientHandler.open on the main thread, and that
 * opens the screen.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenScientistWorkbenchMessage(BlockPos pos, List<Integer> allowedRecipes, List<ItemStack> storage, int waterAmount, int maxWater, boolean isCrafting, int recipeId, int totalBatches, int completedBatches, int batchProgressTicks) implements CustomPacketPayload {
	public static final Type<OpenScientistWorkbenchMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_scientist_workbench"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenScientistWorkbenchMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
		buffer.writeBlockPos(message.pos());
		// The id list is written with its length first so the decoder knows how many ints to read.
		// An empty list writes only a 0.
		buffer.writeInt(message.allowedRecipes().size());
		for (int id : message.allowedRecipes()) {
			buffer.writeInt(id);
		}
		// Storage is always exactly 72 stacks with no length prefix. The list must hold at least
		// 72 entries or get throws, and any entries past 72 are not sent. OPTIONAL_STREAM_CODEC
		// lets empty slots be encoded.
		for (int i = 0; i < 72; i++) {
			ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, message.storage().get(i));
		}
		buffer.writeInt(message.waterAmount());
		buffer.writeInt(message.maxWater());
		buffer.writeBoolean(message.isCrafting());
		buffer.writeInt(message.recipeId());
		buffer.writeInt(message.totalBatches());
		buffer.writeInt(message.completedBatches());
		buffer.writeInt(message.batchProgressTicks());
	}, buffer -> {
		BlockPos pos = buffer.readBlockPos();
		int size = buffer.readInt();
		List<Integer> allowed = new java.util.ArrayList<>();
		for (int i = 0; i < size; i++) allowed.add(buffer.readInt());

		List<ItemStack> storage = new java.util.ArrayList<>();
		for (int i = 0; i < 72; i++) storage.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
		int waterAmount = buffer.readInt();
		int maxWater = buffer.readInt();
		boolean isCrafting = buffer.readBoolean();
		int recipeId = buffer.readInt();
		int totalBatches = buffer.readInt();
		int completedBatches = buffer.readInt();
		int batchProgressTicks = buffer.readInt();
		return new OpenScientistWorkbenchMessage(pos, allowed, storage, waterAmount, maxWater, isCrafting, recipeId, totalBatches, completedBatches, batchProgressTicks);
	});

	@Override
	public Type<OpenScientistWorkbenchMessage> type() {
		return TYPE;
	}

	public static void handleData(OpenScientistWorkbenchMessage message, IPayloadContext context) {
		// Payloads that did not arrive client-bound are ignored. enqueueWork moves the screen
		// opening onto the main thread.
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> OpenScientistWorkbenchMessageClientHandler.open(message));
		}
	}
}
