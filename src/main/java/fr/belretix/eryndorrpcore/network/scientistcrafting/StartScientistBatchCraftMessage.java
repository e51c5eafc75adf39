/*
 * Handles a client's request to start a batch craft at a workbench and performs the whole start on
 * the server. The payload carries the block position, an index into
 * CraftScientistItemMessage.RECIPES and a batch count. The handler runs on the server's main
 * thread and returns quietly on each failed check: sender type, reach, block entity, busy state,
 * recipe range, batch count, permission, water and ingredients. Only after every check passes does
 * it consume ingredients and water for all batches, start the craft, and send the sender a
 * SyncScientistStorageMessage.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import fr.belretix.eryndorrpcore.block.entity.ScientistWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet C2S pour demarrer un craft scientifique par lots (1 ou plusieurs).
 * Le serveur consomme les ingredients + l'eau de tous les lots en une seule fois
 * puis demarre le craft; la progression avance ensuite au serveur.
 */
public record StartScientistBatchCraftMessage(BlockPos pos, int recipeId, int batches) implements CustomPacketPayload {
    public static final Type<StartScientistBatchCraftMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "start_scientist_batch_craft"));
    /**
     * The decoder reads the position and then the two ints in the same order the encoder writes
     * them, so a change to one side must be made on the other too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartScientistBatchCraftMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> {
                buffer.writeBlockPos(message.pos);
                buffer.writeInt(message.recipeId);
                buffer.writeInt(message.batches);
            },
            buffer -> new StartScientistBatchCraftMessage(buffer.readBlockPos(), buffer.readInt(), buffer.readInt())
    );

    @Override
    public Type<StartScientistBatchCraftMessage> type() {
        return TYPE;
    }

    public static void handleData(final StartScientistBatchCraftMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.SERVERBOUND) {
            // enqueueWork moves the block entity and inventory access off the network thread onto
            // the server's main thread.
            context.enqueueWork(() -> {
                Player player = context.player();
                if (!(player instanceof ServerPlayer serverPlayer)) return;
                // The limit is a squared distance: 64 means at most 8 blocks from the centre of
                // the block.
                if (serverPlayer.distanceToSqr(message.pos.getX() + 0.5, message.pos.getY() + 0.5, message.pos.getZ() + 0.5) > 64) return;

                BlockEntity be = serverPlayer.level().getBlockEntity(message.pos);
                if (!(be instanceof ScientistWorkbenchBlockEntity workbench)) return;
                // A workbench that is already crafting refuses a new start, so a running craft is
                // never overwritten.
                if (workbench.isCrafting()) return;
                // The index must lie in [0, RECIPES.size()); a negative or oversized id from the
                // client is dropped before any get call.
                if (message.recipeId < 0 || message.recipeId >= CraftScientistItemMessage.RECIPES.size()) return;
                if (message.batches <= 0) return;

                CraftScientistItemMessage.Recipe recipe = CraftScientistItemMessage.RECIPES.get(message.recipeId);
                var loc = BuiltInRegistries.ITEM.getKey(recipe.output());
                // Any one of four nodes grants access: the per-item node built from the output
                // item's registry path in two spellings, or either spelling of the "all" node. An
                // output with path "foo" is checked as "scientistworkbench.craft.foo" and
                // "scientist_workbench.craft.foo".
                String permNode = "scientistworkbench.craft." + loc.getPath();
                String permNodeAlt = "scientist_workbench.craft." + loc.getPath();
                if (!CommandPermissionProcedure.hasPermission(serverPlayer, permNode) 
                    && !CommandPermissionProcedure.hasPermission(serverPlayer, permNodeAlt) 
                    && !CommandPermissionProcedure.hasPermission(serverPlayer, "scientistworkbench.craft.all") 
                    && !CommandPermissionProcedure.hasPermission(serverPlayer, "scientist_workbench.craft.all")) {
                    // The player is told about a missing permission; every other rejection in this
                    // handler gives no feedback.
                    serverPlayer.displayClientMessage(Component.translatable("message.eryndorrp_core.no_permission"), false);
                    return;
                }

                int totalWater;
                try {
                    // multiplyExact throws instead of wrapping, so a huge batch count cannot
                    // overflow into a small or negative total. With waterCost 250 and 4 batches
                    // the total is 1000; an overflow aborts the request.
                    totalWater = Math.multiplyExact(recipe.waterCost(), message.batches);
                } catch (ArithmeticException e) {
                    return;
                }
                if (workbench.getWaterAmount() < totalWater) return;
                // hasIngredients runs before any consumption, so a request that is short on
                // ingredients takes nothing from the player or the workbench.
                if (!CraftScientistItemMessage.hasIngredients(serverPlayer, workbench.getInventory(), recipe.inputs(), message.batches)) return;

                // Ingredients, then water, are removed for all batches at once before startCraft,
                // so the progress that follows has nothing left to pay.
                CraftScientistItemMessage.consumeIngredients(serverPlayer, workbench.getInventory(), recipe.inputs(), message.batches);
                workbench.drainWater(totalWater);
                workbench.startCraft(message.recipeId, message.batches);

                // Sync storage + carried + inventaire apres consommation
                List<ItemStack> storageList = new ArrayList<>();
                // The 72 here must match the fixed 72 stacks that SyncScientistStorageMessage
                // encodes and decodes; 36 covers the player's main inventory slots.
                for (int i = 0; i < 72; i++) {
                    storageList.add(workbench.getInventory().getItem(i));
                }
                List<ItemStack> playerInv = new ArrayList<>();
                for (int i = 0; i < 36; i++) playerInv.add(serverPlayer.getInventory().getItem(i));
                
                // broadcastChanges pushes the menu slot updates, and the custom packet then also
                // sends the storage, the cursor stack and the player slots that the workbench
                // screen reads.
                serverPlayer.containerMenu.broadcastChanges();
                serverPlayer.inventoryMenu.broadcastChanges();
                PacketDistributor.sendToPlayer(serverPlayer, new SyncScientistStorageMessage(message.pos, storageList, serverPlayer.containerMenu.getCarried(), playerInv));
                // A null player makes the sound reach every nearby player, the sender included.
                serverPlayer.level().playSound(null, message.pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8f, 1.2f);
            });
        }
    }
}
