/*
 * A server-to-client payload that refreshes an open classic workbench screen with 72 storage
 * stacks and, optionally, the stack held on the cursor and the player's inventory slots. The
 * two-argument constructor sends storage only, with an empty carried stack and an empty inventory
 * list, which the client handler treats as a partial update. handleData passes clientbound
 * messages to SyncClassicStorageMessageClientHandler on the game thread.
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

public record SyncClassicStorageMessage(BlockPos pos, List<ItemStack> storage, ItemStack carried, List<ItemStack> playerInventory) implements CustomPacketPayload {

    /**
     * In this storage-only form, the empty inventory list makes the client skip the inventory and
     * carried-stack update.
     */
    public SyncClassicStorageMessage(BlockPos pos, List<ItemStack> storage) {
        this(pos, storage, ItemStack.EMPTY, List.of());
    }

    public static final CustomPacketPayload.Type<SyncClassicStorageMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "sync_classic_storage"));
    /**
     * The layout is position, 72 storage stacks, the carried stack, an inventory count, then that
     * many stacks. A null carried stack or null entries are written as empty, and a null list is
     * written as a count of zero.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncClassicStorageMessage> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, SyncClassicStorageMessage message) -> {
                buffer.writeBlockPos(message.pos());
                for (int i = 0; i < 72; i++) {
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, message.storage().get(i));
                }
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, message.carried() != null ? message.carried() : ItemStack.EMPTY);
                int invSize = message.playerInventory() != null ? message.playerInventory().size() : 0;
                buffer.writeInt(invSize);
                if (message.playerInventory() != null) {
                    for (ItemStack stack : message.playerInventory()) {
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack != null ? stack : ItemStack.EMPTY);
                    }
                }
            },
            (RegistryFriendlyByteBuf buffer) -> {
                BlockPos pos = buffer.readBlockPos();
                List<ItemStack> storage = new java.util.ArrayList<>();
                for (int i = 0; i < 72; i++) {
                    storage.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
                }
                ItemStack carried = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
                // An invSize of zero gives an empty list, which the client reads as a storage-only
                // sync.
                int invSize = buffer.readInt();
                List<ItemStack> playerInv = new java.util.ArrayList<>();
                for (int i = 0; i < invSize; i++) {
                    playerInv.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
                }
                return new SyncClassicStorageMessage(pos, storage, carried, playerInv);
            });

    @Override
    public CustomPacketPayload.Type<SyncClassicStorageMessage> type() {
        return TYPE;
    }

    public static void handleData(final SyncClassicStorageMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> SyncClassicStorageMessageClientHandler.handle(message));
        }
    }
}
