/*
 * Server-to-client snapshot of a workbench's storage at a position, along with the player's cursor
 * stack and a player inventory list. The codec writes exactly 72 storage stacks, then the cursor
 * stack, then the inventory as a length-prefixed list. Each stack uses the optional codec, so
 * empty slots are allowed. On arrival the client-side handler applies the snapshot.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet S2C pour synchroniser le stockage du Scientist Workbench.
 */
public record SyncScientistStorageMessage(BlockPos pos, List<ItemStack> storage, ItemStack carried, List<ItemStack> playerInventory) implements CustomPacketPayload {
    public static final Type<SyncScientistStorageMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "sync_scientist_storage"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncScientistStorageMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                buffer.writeBlockPos(message.pos);
                // The storage list must hold at least 72 stacks; only the first 72 are sent, and
                // the decoder always rebuilds a list of exactly 72.
                for (int i = 0; i < 72; i++) {
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, message.storage.get(i));
                }
                // A null cursor stack is sent as an empty stack, so the decoder always yields a
                // non-null carried value.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, message.carried != null ? message.carried : ItemStack.EMPTY);
                // The inventory is prefixed with its size, and a null list is sent as size 0, so
                // the decoder produces an empty list in that case.
                int invSize = message.playerInventory != null ? message.playerInventory.size() : 0;
                buffer.writeInt(invSize);
                if (message.playerInventory != null) {
                    for (ItemStack stack : message.playerInventory) {
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack != null ? stack : ItemStack.EMPTY);
                    }
                }
            },
            buffer -> {
                BlockPos pos = buffer.readBlockPos();
                List<ItemStack> storage = new ArrayList<>();
                for (int i = 0; i < 72; i++) {
                    storage.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
                }
                ItemStack carried = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
                // The decoder reads as many stacks as the prefix says, so the client list has the
                // sender's length, such as 36 from the batch-start handler.
                int invSize = buffer.readInt();
                List<ItemStack> playerInv = new ArrayList<>();
                for (int i = 0; i < invSize; i++) {
                    playerInv.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
                }
                return new SyncScientistStorageMessage(pos, storage, carried, playerInv);
            }
        );

    // Constructor that syncs neither the player inventory nor the carried item
    public SyncScientistStorageMessage(BlockPos pos, List<ItemStack> storage) {
        // Sends an inventory size of 0, so the client handler's loop over the player's inventory
        // does nothing for messages built this way.
        this(pos, storage, ItemStack.EMPTY, List.of());
    }

    @Override
    public Type<SyncScientistStorageMessage> type() {
        return TYPE;
    }

    public static void handleData(final SyncScientistStorageMessage message, final IPayloadContext context) {
        // Only client-bound messages are acted on; the client-only code lives in a separate
        // handler class that this method only calls.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                SyncScientistStorageMessageClientHandler.handle(message);
            });
        }
    }
}
