/*
 * Sends a block position, a category string, a heat value and fuel state (a charged flag and a
 * charge count) so the client can open the forge or crucible screen, under the open_crucible_forge
 * id. handleData acts only when the payload flows clientbound. It defers the screen opening to the
 * client's main thread and hands off to OpenCrucibleForgeMessageClientHandler.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Paquet Serveur → Client : ouvre la vue de la Forge ou du Creuset de Coulée.
 * Transmet la position du bloc, sa catégorie, la température actuelle et l'état du combustible.
 */
public record OpenCrucibleForgeMessage(
    BlockPos pos,
    String blockCategory,
    int heat,
    boolean isCharged,
    int charges
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenCrucibleForgeMessage> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "open_crucible_forge")
    );

    /**
     * Typed on RegistryFriendlyByteBuf, though every field codec here also works on a plain
     * ByteBuf. The five pairs are written in component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCrucibleForgeMessage> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, OpenCrucibleForgeMessage::pos,
        ByteBufCodecs.STRING_UTF8, OpenCrucibleForgeMessage::blockCategory,
        ByteBufCodecs.VAR_INT, OpenCrucibleForgeMessage::heat,
        ByteBufCodecs.BOOL, OpenCrucibleForgeMessage::isCharged,
        ByteBufCodecs.VAR_INT, OpenCrucibleForgeMessage::charges,
        OpenCrucibleForgeMessage::new
    );

    @Override
    public Type<OpenCrucibleForgeMessage> type() {
        return TYPE;
    }

    public static void handleData(final OpenCrucibleForgeMessage message, final IPayloadContext context) {
        // A payload arriving serverbound is ignored, so a client sending this id cannot make the
        // server try to open a screen.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            // enqueueWork runs the screen change on the main thread instead of the network thread.
            // The lambda names the handler class rather than Minecraft directly, so client-only
            // types are touched only when the lambda runs.
            context.enqueueWork(() -> OpenCrucibleForgeMessageClientHandler.open(message));
        }
    }
}
