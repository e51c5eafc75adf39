/*
 * A server-to-client payload that opens the classic workbench screen for a block position,
 * carrying the recipe ids the player may use and the workbench storage contents. Its codec writes
 * a length-prefixed id list followed by a fixed run of 72 stacks. handleData passes the decoded
 * message to OpenClassicWorkbenchMessageClientHandler on the client game thread.
 */
package fr.belretix.eryndorrpcore.network.classiccrafting;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenClassicWorkbenchMessage(BlockPos pos, List<Integer> allowedRecipes, List<ItemStack> storage) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<OpenClassicWorkbenchMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "open_classic_workbench"));
        /**
         * The layout is block position, id count, the ids, then exactly 72 stacks. storage must
         * hold at least 72 entries or get throws, and entries past 72 are not sent.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenClassicWorkbenchMessage> STREAM_CODEC = StreamCodec.of(
                (RegistryFriendlyByteBuf buffer, OpenClassicWorkbenchMessage message) -> {
                    buffer.writeBlockPos(message.pos());
                    buffer.writeInt(message.allowedRecipes().size());
                    for (int id : message.allowedRecipes()) {
                        buffer.writeInt(id);
                    }
                    for (int i = 0; i < 72; i++) {
                        // The optional codec allows empty slots to be encoded.
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, message.storage().get(i));
                    }
                },
                (RegistryFriendlyByteBuf buffer) -> {
                    BlockPos pos = buffer.readBlockPos();
                    // The id count read here is the size the sender wrote, so the loop reads back
                    // exactly those ids before the 72 stacks.
                    int size = buffer.readInt();
                    List<Integer> allowed = new java.util.ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        allowed.add(buffer.readInt());
                    }
                    List<ItemStack> storage = new java.util.ArrayList<>();
                    for (int i = 0; i < 72; i++) {
                        storage.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
                    }
                    return new OpenClassicWorkbenchMessage(pos, allowed, storage);
                });

        @Override
        public CustomPacketPayload.Type<OpenClassicWorkbenchMessage> type() {
                return TYPE;
        }

        public static void handleData(final OpenClassicWorkbenchMessage message, final IPayloadContext context) {
                // Messages arriving in the other direction are ignored.
                if (context.flow() == PacketFlow.CLIENTBOUND) {
                        context.enqueueWork(() -> OpenClassicWorkbenchMessageClientHandler.open(message));
                }
        }
}
