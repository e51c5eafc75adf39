/*
 * Carries a complete forge recipe definition, from its id, output and ingredient list to its forge
 * settings, as a network payload. The codec writes the fields in a fixed order, with the
 * ingredient list sent as a count followed by id and count pairs, and the reader consumes them in
 * exactly that order. On the server, handleData queues the work on the main thread and passes
 * every field to ForgeRecipeManager.addOrEditRecipe, but only for players with permission level 2
 * or higher.
 */
package fr.belretix.eryndorrpressources.network;

import fr.belretix.eryndorrpressources.recipe.ForgeRecipe;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipeManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AddRecipeMessage(int recipeId, String outputItem, int outputCount, List<ForgeRecipe.ForgeIngredient> inputs,
                               int gameType, int targetTemperature, String category, int forgeType, String outputNbt, boolean chargedOnly) implements CustomPacketPayload {

	public static final Type<AddRecipeMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "add_recipe"));

	/**
	 * The writer and the reader below must stay in step field by field; a new field has to be
	 * inserted at the same position in both lambdas.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AddRecipeMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
		buffer.writeInt(message.recipeId());
		buffer.writeUtf(message.outputItem());
		buffer.writeInt(message.outputCount());

		// Écriture manuelle de la liste
		buffer.writeInt(message.inputs().size());
		for (ForgeRecipe.ForgeIngredient ing : message.inputs()) {
			buffer.writeUtf(ing.getItemId());
			buffer.writeInt(ing.getCount());
		}

		buffer.writeInt(message.gameType());
		buffer.writeInt(message.targetTemperature());
		buffer.writeUtf(message.category());
		buffer.writeInt(message.forgeType());
		// A null NBT string is written as an empty string, so the receiving side gets "" rather
		// than null.
		buffer.writeUtf(message.outputNbt() != null ? message.outputNbt() : "");
		buffer.writeBoolean(message.chargedOnly());
	}, buffer -> {
		int recipeId = buffer.readInt();
		String output = buffer.readUtf();
		int outputCount = buffer.readInt();

		// Lecture manuelle de la liste
		int inputSize = buffer.readInt();
		List<ForgeRecipe.ForgeIngredient> inputs = new ArrayList<>();
		for (int i = 0; i < inputSize; i++) {
			// Java evaluates arguments left to right, so the item id is read before its count,
			// matching the write order.
			inputs.add(new ForgeRecipe.ForgeIngredient(buffer.readUtf(), buffer.readInt()));
		}

		int gameType = buffer.readInt();
		int targetTemperature = buffer.readInt();
		String category = buffer.readUtf();
		int forgeType = buffer.readInt();
		String outputNbt = buffer.readUtf();
		boolean chargedOnly = buffer.readBoolean();
		return new AddRecipeMessage(recipeId, output, outputCount, inputs, gameType, targetTemperature, category, forgeType, outputNbt, chargedOnly);
	});

	@Override
	public Type<AddRecipeMessage> type() {
		return TYPE;
	}

	/**
	 * Packets that are not server-bound are ignored, so this has no effect when it arrives on a
	 * client.
	 */
	public static void handleData(final AddRecipeMessage message, final IPayloadContext context) {
		if (context.flow() == PacketFlow.SERVERBOUND) {
			context.enqueueWork(() -> {
				Player player = context.player();
				// A null player or one without permission level 2 is dropped with no reply.
				if (player != null && player.hasPermissions(2)) {
					ForgeRecipeManager.addOrEditRecipe(message.recipeId(), message.outputItem(), message.outputCount(), message.inputs(), message.gameType(), message.targetTemperature(), message.category(), message.forgeType(), message.outputNbt(), message.chargedOnly());
				}
			});
		}
	}
}
