/*
 * Asks the server to delete the forge recipe with the given id. Only the int id is encoded, and
 * the deletion runs on the main thread, only for a server-bound packet from a player with
 * permission level 2 or higher.
 */
package fr.belretix.eryndorrpressources.network;

import fr.belretix.eryndorrpressources.recipe.ForgeRecipeManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DeleteRecipeMessage(int recipeId) implements CustomPacketPayload {

	public static final Type<DeleteRecipeMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "delete_recipe"));

	public static final StreamCodec<RegistryFriendlyByteBuf, DeleteRecipeMessage> STREAM_CODEC = StreamCodec.of(
			(buffer, message) -> buffer.writeInt(message.recipeId()),
			buffer -> new DeleteRecipeMessage(buffer.readInt())
	);

	@Override
	public Type<DeleteRecipeMessage> type() {
		return TYPE;
	}

	/**
	 * Client-bound deliveries are ignored, and a null or unauthorised player is dropped without
	 * any reply.
	 */
	public static void handleData(final DeleteRecipeMessage message, final IPayloadContext context) {
		if (context.flow() == PacketFlow.SERVERBOUND) {
			context.enqueueWork(() -> {
				Player player = context.player();
				if (player != null && player.hasPermissions(2)) {
					ForgeRecipeManager.deleteRecipe(message.recipeId());
				}
			});
		}
	}
}
