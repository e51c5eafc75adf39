/*
 * Handles a player's request to pour water into a scientist workbench from water buckets or water
 * bottles in their inventory. On the server main thread it checks that the player is in range and
 * that the block is a workbench. It then adds one item's worth, or, when fillAll is set, keeps
 * taking items until the tank is full or no item fits. Used items are swapped for empty ones
 * unless the player is in creative mode. After any refill it sends the workbench storage, the
 * carried stack and the player's main inventory back in a SyncScientistStorageMessage.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import fr.belretix.eryndorrpcore.block.ScientistWorkbenchBlock;
import fr.belretix.eryndorrpcore.block.entity.ScientistWorkbenchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RefillScientistWaterMessage(BlockPos pos, boolean fillAll) implements CustomPacketPayload {

	public static final Type<RefillScientistWaterMessage> TYPE =
		new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "refill_scientist_water"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RefillScientistWaterMessage> STREAM_CODEC =
		StreamCodec.of((buffer, message) -> {
			buffer.writeBlockPos(message.pos());
			buffer.writeBoolean(message.fillAll());
		}, buffer -> new RefillScientistWaterMessage(buffer.readBlockPos(), buffer.readBoolean()));

	/**
	 * A request made with this constructor fills with one item only, because fillAll is false.
	 */
	public RefillScientistWaterMessage(BlockPos pos) {
		this(pos, false);
	}

	@Override
	public Type<RefillScientistWaterMessage> type() {
		return TYPE;
	}

	public static void handleData(RefillScientistWaterMessage message, IPayloadContext context) {
		// Only server-bound packets are acted on. The work is queued onto the main thread, where
		// the level and inventories are changed.
		if (context.flow() == PacketFlow.SERVERBOUND) {
			context.enqueueWork(() -> {
				Player player = context.player();
				if (!(player instanceof ServerPlayer serverPlayer)) return;
				// Uses squared distance to the block centre, so 64 means within 8 blocks; a player
				// farther away has the request dropped without any message.
				if (serverPlayer.distanceToSqr(message.pos().getX() + 0.5, message.pos().getY() + 0.5, message.pos().getZ() + 0.5) > 64) return;

				BlockEntity be = serverPlayer.level().getBlockEntity(message.pos());
				if (be instanceof ScientistWorkbenchBlockEntity workbench) {
					int current = workbench.getWaterAmount();
					int space = ScientistWorkbenchBlockEntity.MAX_WATER - current;
					// When the tank is already full, the water_full notice shows on the action bar
					// and no item is taken.
					if (space <= 0) {
						serverPlayer.displayClientMessage(Component.translatable("gui.eryndorrp_core.scientist_workbench.water_full"), true);
						return;
					}


					boolean refilled = false;
					// Each pass takes at most one item. A bucket is used only if at least 1000
					// fits and a bottle only if at least 250 fits, so no water is lost. Example:
					// with 600 free, the bucket is skipped, two bottles add 500, and the loop
					// stops with 100 free.
					if (message.fillAll()) {
						while (workbench.getWaterAmount() < ScientistWorkbenchBlockEntity.MAX_WATER) {
							int spaceNow = ScientistWorkbenchBlockEntity.MAX_WATER - workbench.getWaterAmount();
							boolean found = false;
							// Try water buckets first
							for (int i = 0; i < serverPlayer.getInventory().getContainerSize(); i++) {
								ItemStack st = serverPlayer.getInventory().getItem(i);
								if (st.is(Items.WATER_BUCKET) && spaceNow >= 1000) {
									workbench.addWater(1000);
									// In creative mode the stack is not shrunk, so the same bucket
									// is found again on the next pass. The empty bucket goes into
									// the inventory, or is dropped at the player when there is no
									// room.
									if (!serverPlayer.isCreative()) {
										st.shrink(1);
										ItemStack bucket = new ItemStack(Items.BUCKET);
										if (!serverPlayer.getInventory().add(bucket)) serverPlayer.drop(bucket, false);
									}
									refilled = true;
									found = true;
									break;
								}
							}
							// Try water bottles if no buckets found
							if (!found) {
								for (int i = 0; i < serverPlayer.getInventory().getContainerSize(); i++) {
									ItemStack st = serverPlayer.getInventory().getItem(i);
									if (ScientistWorkbenchBlock.isWaterBottle(st) && spaceNow >= 250) {
										workbench.addWater(250);
										if (!serverPlayer.isCreative()) {
											st.shrink(1);
											ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
											if (!serverPlayer.getInventory().add(bottle)) serverPlayer.drop(bottle, false);
										}
										refilled = true;
										found = true;
										break;
									}
								}
							}
							if (!found) break;
						}
						// fillAll plays the bucket sound once, however many items were used.
						if (refilled) {
							serverPlayer.level().playSound(null, message.pos(), net.minecraft.sounds.SoundEvents.BUCKET_EMPTY, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
						}
					} else {
						// Single mode prefers a bucket to a bottle and adds at most the free space
						// while still using up the whole item. Example: with 300 free, a bucket
						// adds 300 and is consumed.
						for (int i = 0; i < serverPlayer.getInventory().getContainerSize(); i++) {
							ItemStack st = serverPlayer.getInventory().getItem(i);
							if (st.is(Items.WATER_BUCKET)) {
								int toAdd = Math.min(1000, space);
								workbench.addWater(toAdd);
								if (!serverPlayer.isCreative()) {
									st.shrink(1);
									ItemStack bucket = new ItemStack(Items.BUCKET);
									if (!serverPlayer.getInventory().add(bucket)) serverPlayer.drop(bucket, false);
								}
								serverPlayer.level().playSound(null, message.pos(), net.minecraft.sounds.SoundEvents.BUCKET_EMPTY, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
								refilled = true;
								break;
							}
						}
						// Bottles are tried only when no bucket was found, and
						// ScientistWorkbenchBlock.isWaterBottle decides which stacks count.
						if (!refilled) {
							for (int i = 0; i < serverPlayer.getInventory().getContainerSize(); i++) {
								ItemStack st = serverPlayer.getInventory().getItem(i);
								if (ScientistWorkbenchBlock.isWaterBottle(st)) {
									int toAdd = Math.min(250, space);
									workbench.addWater(toAdd);
									if (!serverPlayer.isCreative()) {
										st.shrink(1);
										ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
										if (!serverPlayer.getInventory().add(bottle)) serverPlayer.drop(bottle, false);
									}
									serverPlayer.level().playSound(null, message.pos(), net.minecraft.sounds.SoundEvents.BOTTLE_EMPTY, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
									refilled = true;
									break;
								}
							}
						}
					}

					// Copies the workbench's 72 storage slots and the player's first 36 inventory
					// slots, the hotbar and main inventory, for the sync message.
					if (refilled) {
						java.util.List<ItemStack> storageList = new java.util.ArrayList<>();
						for (int i = 0; i < 72; i++) {
							storageList.add(workbench.getInventory().getItem(i));
						}
						java.util.List<ItemStack> playerInv = new java.util.ArrayList<>();
						for (int i = 0; i < 36; i++) {
							playerInv.add(serverPlayer.getInventory().getItem(i));
						}
						// broadcastChanges on the open menu and on the inventory menu sends the
						// slot updates. The sync message then gives this player the workbench
						// storage, the carried stack and the player slots.
						serverPlayer.containerMenu.broadcastChanges();
						serverPlayer.inventoryMenu.broadcastChanges();

                        PacketDistributor.sendToPlayer(serverPlayer, new SyncScientistStorageMessage(message.pos(), storageList, serverPlayer.containerMenu.getCarried(), playerInv));

					} else {
						// Reached when no bucket or bottle could be used, or in fillAll mode when
						// none fits the free space. Nothing is changed, and a no_water_item notice
						// shows on the action bar.
						serverPlayer.displayClientMessage(Component.translatable("gui.eryndorrp_core.scientist_workbench.no_water_item"), true);
					}
				}
			});
		}
	}
}
