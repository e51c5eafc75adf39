/*
 * Server-to-client snapshot of a workbench's water level and batch-craft progress: water and
 * capacity, a crafting flag, the recipe id, total and completed batches, and ticks into the
 * current batch. The codec writes the eight fields in record order and reads them back in that
 * same order into the constructor. The client handler passes the snapshot to the open workbench
 * screen.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet S2C pour synchroniser l'etat du Scientist Workbench (eau + progression lots) vers le client.
 */
public record SyncScientistWorkbenchStateMessage(
        BlockPos pos,
        int waterAmount,
        int maxWater,
        boolean isCrafting,
        int recipeId,
        int totalBatches,
        int completedBatches,
        int batchProgressTicks
) implements CustomPacketPayload {
    public static final Type<SyncScientistWorkbenchStateMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "sync_scientist_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncScientistWorkbenchStateMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                // Encoder order, decoder read order and record component order must all stay the
                // same; the decoder's positional reads depend on it, and adding a field means
                // changing all three.
                buffer.writeBlockPos(message.pos);
                buffer.writeInt(message.waterAmount);
                buffer.writeInt(message.maxWater);
                buffer.writeBoolean(message.isCrafting);
                buffer.writeInt(message.recipeId);
                buffer.writeInt(message.totalBatches);
                buffer.writeInt(message.completedBatches);
                buffer.writeInt(message.batchProgressTicks);
            },
            buffer -> new SyncScientistWorkbenchStateMessage(
                    buffer.readBlockPos(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readBoolean(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt()
            )
    );

    @Override
    public Type<SyncScientistWorkbenchStateMessage> type() {
        return TYPE;
    }

    public static void handleData(final SyncScientistWorkbenchStateMessage message, final IPayloadContext context) {
        // A message that somehow arrives server-bound is ignored.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                SyncScientistWorkbenchStateMessageClientHandler.handle(message);
            });
        }
    }
}
