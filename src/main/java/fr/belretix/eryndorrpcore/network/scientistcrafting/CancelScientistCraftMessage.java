/*
 * Handles a client request to cancel the craft running in the workbench at a position. On the
 * server thread it checks that the player is within reach and cancels the craft. For the batches
 * left undone, it refunds ingredients and water using the recipe table in
 * CraftScientistItemMessage. It then plays a sound and sends a SyncScientistStorageMessage holding
 * the workbench's 72 storage slots, the cursor stack and the player's 36 main slots, so the client
 * screen matches the server.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import fr.belretix.eryndorrpcore.block.entity.ScientistWorkbenchBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CancelScientistCraftMessage(BlockPos pos) implements CustomPacketPayload {
    public static final Type<CancelScientistCraftMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "cancel_scientist_craft"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CancelScientistCraftMessage> STREAM_CODEC = StreamCodec.of(
            (buffer, message) -> buffer.writeBlockPos(message.pos()),
            buffer -> new CancelScientistCraftMessage(buffer.readBlockPos())
    );

    @Override
    public Type<CancelScientistCraftMessage> type() {
        return TYPE;
    }

    public static void handleData(final CancelScientistCraftMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.SERVERBOUND) {
            context.enqueueWork(() -> {
                Player p = context.player();
                if (p instanceof ServerPlayer player) {
                    // The squared distance to the block centre is compared with 64, which is an
                    // 8-block reach; a player 9 blocks away gives 81 and is ignored.
                    if (player.distanceToSqr(message.pos().getX() + 0.5, message.pos().getY() + 0.5, message.pos().getZ() + 0.5) > 64.0) {
                        return;
                    }
                    BlockEntity be = player.level().getBlockEntity(message.pos());
                    if (be instanceof ScientistWorkbenchBlockEntity workbench) {
                        if (workbench.isCrafting()) {
                            // The id is read before cancelCraft, so the refund uses the recipe
                            // that was in progress when the request arrived.
                            int recipeId = workbench.getCurrentRecipeId();
                            int uncraftedBatches = workbench.cancelCraft();
                            // Nothing is refunded and no sync is sent unless some batches were
                            // left undone and the id is a valid index into RECIPES.
                            if (uncraftedBatches > 0 && recipeId >= 0 && recipeId < CraftScientistItemMessage.RECIPES.size()) {
                                CraftScientistItemMessage.Recipe recipe = CraftScientistItemMessage.RECIPES.get(recipeId);

                                // Rendre les items au joueur
                                for (CraftScientistItemMessage.Ingredient ing : recipe.inputs()) {
                                    // The refund is per-ingredient count times undone batches,
                                    // e.g. 3 per batch with 4 batches undone gives 12 items.
                                    int count = ing.count() * uncraftedBatches;
                                    net.minecraft.world.item.ItemStack refund = new net.minecraft.world.item.ItemStack(ing.item(), count);
                                    // Inventory.add shrinks the stack by what it stored; if it
                                    // fails or leaves a remainder, that remainder is dropped at
                                    // the player.
                                    if (!player.getInventory().add(refund) || !refund.isEmpty()) {
                                        player.drop(refund, false);
                                    }
                                }

                                // Rendre l'eau
                                int refundWater = recipe.waterCost() * uncraftedBatches;
                                // The water spent on undone batches goes back into the workbench,
                                // e.g. a cost of 100 with 2 batches undone returns 200.
                                if (refundWater > 0) {
                                    workbench.addWater(refundWater);
                                }

                                // A null player makes the sound play for everyone nearby, the
                                // canceller included.
                                player.level().playSound(null, message.pos(), net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 1.0f);
                                
                                // Workbench storage is snapshotted as slots 0 to 71 and the
                                // player's main inventory as slots 0 to 35, matching the layout
                                // the sync message carries.
                                List<net.minecraft.world.item.ItemStack> storageList = new java.util.ArrayList<>();
                                for (int i = 0; i < 72; i++) {
                                    storageList.add(workbench.getInventory().getItem(i));
                                }
                                
                                List<net.minecraft.world.item.ItemStack> playerInv = new java.util.ArrayList<>();
                                for (int i = 0; i < 36; i++) {
                                    playerInv.add(player.getInventory().getItem(i));
                                }
                                
                                // The standard menus are broadcast first, and then the custom sync
                                // carries the full storage view and the cursor stack.
                                player.containerMenu.broadcastChanges();
                                player.inventoryMenu.broadcastChanges();
                                
                                PacketDistributor.sendToPlayer(player, new SyncScientistStorageMessage(
                                    message.pos(), storageList, player.containerMenu.getCarried(), playerInv
                                ));
                            }
                        }
                    }
                }
            });
        }
    }
}
