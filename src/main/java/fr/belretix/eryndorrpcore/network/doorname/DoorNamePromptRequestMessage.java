/*
 * Carries a door position from server to client so the client can open a screen for naming that
 * door. Only the block position is encoded, and handleData acts only on clientbound receipt,
 * passing the work to a separate client-side handler.
 */
package fr.belretix.eryndorrpcore.network.doorname;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DoorNamePromptRequestMessage(BlockPos doorPos) implements CustomPacketPayload {
       public static final Type<DoorNamePromptRequestMessage> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "door_name_prompt_request"));

       public static final StreamCodec<RegistryFriendlyByteBuf, DoorNamePromptRequestMessage> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBlockPos(msg.doorPos()),
                    buf -> new DoorNamePromptRequestMessage(buf.readBlockPos())
            );

    @Override
    public Type<DoorNamePromptRequestMessage> type() {
        return TYPE;
    }

    /**
     * A serverbound copy is ignored. enqueueWork moves the screen opening off the network thread
     * onto the game thread, where GUI changes are made.
     */
    public static void handleData(final DoorNamePromptRequestMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                DoorNamePromptRequestMessageClientHandler.open(message);
            });
        }
    }


}
