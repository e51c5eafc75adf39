/*
 * Sends the full forge recipe list from server to client, where the handler replaces
 * ForgeRecipeManager's recipes on the main thread. The codec is hand-written: the writer emits a
 * recipe count, then for each recipe its fields and a counted ingredient list, and the reader must
 * consume the same fields in exactly the same order. Any field added to ForgeRecipe has to be
 * added at the same position in both lambdas, or every later field is read misaligned.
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
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncRecipesMessage(List<ForgeRecipe> recipes) implements CustomPacketPayload {

    public static final Type<SyncRecipesMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "sync_recipes"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRecipesMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                // The count prefix tells the reader how many recipes follow; an empty list sends
                // just 0.
                buffer.writeInt(message.recipes().size());
                for (ForgeRecipe recipe : message.recipes()) {
                    buffer.writeInt(recipe.getId());
                    buffer.writeUtf(recipe.getOutputItem());
                    buffer.writeInt(recipe.getOutputCount());
                    // Each recipe carries its own ingredient count so the reader knows where the
                    // ingredient block ends.
                    buffer.writeInt(recipe.getInputs().size());
                    for (ForgeRecipe.ForgeIngredient ing : recipe.getInputs()) {
                        buffer.writeUtf(ing.getItemId());
                        buffer.writeInt(ing.getCount());
                    }
                    buffer.writeInt(recipe.getMiniGameType());
                    // The getter sends a derived temperature when the stored one is 0 or less, so
                    // a recipe with mini-game type 2 and no temperature arrives on the client as
                    // 950, not 0.
                    buffer.writeInt(recipe.getTargetTemperature());
                    // getCategory substitutes "General" for a null or empty category, so a
                    // non-null string is always written.
                    buffer.writeUtf(recipe.getCategory());
                    buffer.writeInt(recipe.getForgeType());
                    // A null NBT string is sent as "" so writeUtf gets a value; the client then
                    // holds "" rather than null, which getOutputStack treats as no components.
                    buffer.writeUtf(recipe.getOutputNbt() != null ? recipe.getOutputNbt() : "");
                    buffer.writeBoolean(recipe.isChargedOnly());
                }
            },
            buffer -> {
                int size = buffer.readInt();
                List<ForgeRecipe> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    int id = buffer.readInt();
                    String output = buffer.readUtf();
                    int outputCount = buffer.readInt();
                    int inputSize = buffer.readInt();
                    List<ForgeRecipe.ForgeIngredient> inputs = new ArrayList<>();
                    for (int j = 0; j < inputSize; j++) {
                        // Java evaluates arguments left to right, so the item id is read before
                        // the count, matching the write order.
                        inputs.add(new ForgeRecipe.ForgeIngredient(buffer.readUtf(), buffer.readInt()));
                    }
                    int gameType = buffer.readInt();
                    int targetTemp = buffer.readInt();
                    String category = buffer.readUtf();
                    int forgeType = buffer.readInt();
                    String outputNbt = buffer.readUtf();
                    boolean chargedOnly = buffer.readBoolean();
                    
                    // The ten-argument constructor is used so no field falls back to a shorter
                    // constructor's defaults.
                    list.add(new ForgeRecipe(id, output, outputCount, inputs, gameType, targetTemp, category, forgeType, outputNbt, chargedOnly));
                }
                return new SyncRecipesMessage(list);
            }
    );

    @Override
    public Type<SyncRecipesMessage> type() {
        return TYPE;
    }

    public static void handleData(final SyncRecipesMessage message, final IPayloadContext context) {
        // Only the client applies the list; a serverbound copy is ignored.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                ForgeRecipeManager.setRecipes(message.recipes());
            });
        }
    }
}
