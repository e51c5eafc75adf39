/*
 * A workbench that holds water up to 64000 units and a 72-slot storage, and runs timed batch
 * crafts. startCraft sets the recipe index and the number of batches. serverTick then adds one
 * progress tick per call, and each 200 ticks it puts one recipe output into the storage, dropping
 * any overflow in the world. It ends the craft after the last batch. Changes are pushed to players
 * within 16 blocks by two messages: the state message every 10 ticks and after each batch, and the
 * storage message after each batch. Water only changes through the setter, addWater and
 * drainWater, never by the craft loop itself.
 */
package fr.belretix.eryndorrpcore.block.entity;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;
import fr.belretix.eryndorrpcore.network.scientistcrafting.CraftScientistItemMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.SyncScientistStorageMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.SyncScientistWorkbenchStateMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ScientistWorkbenchBlockEntity extends BlockEntity {

    public static final int MAX_WATER = 64000;
    /**
     * A batch completes when the counter reaches this value, so 3 batches take 600 ticks.
     */
    public static final int TICKS_PER_BATCH = 200; // 10 seconds

    private int waterAmount = 0;
    private boolean isCrafting = false;
    /**
     * -1 means no recipe; otherwise an index into CraftScientistItemMessage.RECIPES.
     */
    private int currentRecipeId = -1;
    private int totalBatches = 0;
    private int completedBatches = 0;
    private int batchProgressTicks = 0;

    /**
     * Overrides setChanged so that any change made through the container also marks the block
     * entity for saving.
     */
    private final SimpleContainer inventory = new SimpleContainer(72) {
        @Override
        public void setChanged() {
            super.setChanged();
            ScientistWorkbenchBlockEntity.this.setChanged();
        }
    };

    public ScientistWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(EryndorrpCoreModBlockEntities.SCIENTIST_WORKBENCH.get(), pos, state);
    }

    public SimpleContainer getInventory() { return inventory; }

    public int getWaterAmount() { return waterAmount; }
    public void setWaterAmount(int waterAmount) {
        // Clamps into range, so 70000 stores 64000 and -5 stores 0. Unlike addWater and
        // drainWater, it sends no sync.
        this.waterAmount = Math.max(0, Math.min(MAX_WATER, waterAmount));
        this.setChanged();
    }

    public boolean addWater(int amount) {
        // Refuses only when already full. A partial fill is capped and still returns true: 63500 +
        // 1000 stores 64000.
        if (waterAmount >= MAX_WATER) return false;
        waterAmount = Math.min(MAX_WATER, waterAmount + amount);
        this.setChanged();
        syncToNearby();
        return true;
    }

    public boolean drainWater(int amount) {
        // All or nothing: if the tank holds less than the amount asked for, nothing is removed.
        if (waterAmount < amount) return false;
        waterAmount -= amount;
        this.setChanged();
        syncToNearby();
        return true;
    }

    public boolean isCrafting() { return isCrafting; }
    public int getCurrentRecipeId() { return currentRecipeId; }
    public int getTotalBatches() { return totalBatches; }
    public int getCompletedBatches() { return completedBatches; }
    public int getBatchProgressTicks() { return batchProgressTicks; }

    /**
     * Starts from zero progress and replaces any craft already running; it checks neither the
     * recipe nor the water.
     */
    public void startCraft(int recipeId, int batches) {
        this.isCrafting = true;
        this.currentRecipeId = recipeId;
        this.totalBatches = batches;
        this.completedBatches = 0;
        this.batchProgressTicks = 0;
        this.setChanged();
        syncToNearby();
    }

    /** Cancels the current craft and returns how many batches were remaining. Does NOT drain water. */
    public int cancelCraft() {
        if (!isCrafting) return 0;
        // Counts whole batches only: with 5 total and 2 done it returns 3, and progress within the
        // current batch is dropped.
        int remaining = Math.max(0, totalBatches - completedBatches);
        isCrafting = false;
        batchProgressTicks = 0;
        currentRecipeId = -1;
        totalBatches = 0;
        completedBatches = 0;
        this.setChanged();
        syncToNearby();
        return remaining;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ScientistWorkbenchBlockEntity blockEntity) {
        if (!blockEntity.isCrafting) return;

        blockEntity.batchProgressTicks++;
        // On the 200th tick of a batch, the counter resets and one batch is counted as done.
        if (blockEntity.batchProgressTicks >= TICKS_PER_BATCH) {
            blockEntity.batchProgressTicks = 0;
            blockEntity.completedBatches++;

            // Produce the output of one batch
            ItemStack output = ItemStack.EMPTY;
            // An out-of-range recipe index gives an empty output: the batch still counts and the
            // sound plays, but nothing is produced.
            if (blockEntity.currentRecipeId >= 0 && blockEntity.currentRecipeId < CraftScientistItemMessage.RECIPES.size()) {
                CraftScientistItemMessage.Recipe recipe = CraftScientistItemMessage.RECIPES.get(blockEntity.currentRecipeId);
                output = new ItemStack(recipe.output(), recipe.outputCount());
            }

            if (!output.isEmpty()) {
                // Try adding to container first
                ItemStack leftover = blockEntity.inventory.addItem(output);
                if (!leftover.isEmpty()) {
                    // Overflow is dropped as an item at the block's position instead of being
                    // lost.
                    net.minecraft.world.level.block.Block.popResource(level, pos, leftover);
                }
            }

            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.8f, 1.0f);

            // After the final batch the craft resets to idle; the progress counter is already 0
            // from above.
            if (blockEntity.completedBatches >= blockEntity.totalBatches) {
                blockEntity.isCrafting = false;
                blockEntity.currentRecipeId = -1;
                blockEntity.totalBatches = 0;
                blockEntity.completedBatches = 0;
                level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8f, 1.2f);
            }

            blockEntity.setChanged();
            blockEntity.syncToNearby();
            blockEntity.syncStorageToNearby();
        } else if (blockEntity.batchProgressTicks % 10 == 0) {
            blockEntity.syncToNearby();
        }
    }

    public void syncStorageToNearby() {
        if (this.level instanceof ServerLevel serverLevel) {
            java.util.List<ItemStack> storageList = new java.util.ArrayList<>();
            // Snapshot of all 72 slots, shared by every recipient.
            for (int i = 0; i < 72; i++) storageList.add(this.inventory.getItem(i));
            
            for (net.minecraft.server.level.ServerPlayer player : serverLevel.players()) {
                // A squared distance below 256 means within 16 blocks of the block's centre.
                if (player.distanceToSqr(this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5, this.worldPosition.getZ() + 0.5) < 256) {
                    java.util.List<ItemStack> playerInv = new java.util.ArrayList<>();
                    // Also sends each player's first 36 inventory slots and the stack they hold on
                    // the cursor, so their own view can be refreshed alongside the storage.
                    for (int i = 0; i < 36 && i < player.getInventory().getContainerSize(); i++) {
                        playerInv.add(player.getInventory().getItem(i));
                    }
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, new SyncScientistStorageMessage(this.worldPosition, storageList, player.containerMenu.getCarried(), playerInv));
                }
            }
        }
    }

    public void syncToNearby() {
        if (this.level instanceof ServerLevel serverLevel) {
            // One state message is built and sent to every nearby player.
            SyncScientistWorkbenchStateMessage msg = new SyncScientistWorkbenchStateMessage(
                this.worldPosition, waterAmount, MAX_WATER, 
                isCrafting, currentRecipeId, totalBatches, completedBatches, batchProgressTicks
            );
            for (net.minecraft.server.level.ServerPlayer player : serverLevel.players()) {
                if (player.distanceToSqr(this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5, this.worldPosition.getZ() + 0.5) < 256) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, msg);
                }
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("WaterAmount", waterAmount);
        tag.putBoolean("IsCrafting", isCrafting);
        tag.putInt("CurrentRecipeId", currentRecipeId);
        tag.putInt("TotalBatches", totalBatches);
        tag.putInt("CompletedBatches", completedBatches);
        tag.putInt("BatchProgressTicks", batchProgressTicks);

        ListTag itemsList = new ListTag();
        // Only non-empty slots are written, each tagged with its slot index as a byte.
        for (int i = 0; i < 72; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.putByte("Slot", (byte) i);
                itemsList.add(stack.save(registries, slotTag));
            }
        }
        tag.put("Items", itemsList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0 or false.
        waterAmount = tag.getInt("WaterAmount");
        isCrafting = tag.getBoolean("IsCrafting");
        currentRecipeId = tag.getInt("CurrentRecipeId");
        totalBatches = tag.getInt("TotalBatches");
        completedBatches = tag.getInt("CompletedBatches");
        batchProgressTicks = tag.getInt("BatchProgressTicks");

        // Cleared first, so slots absent from the tag end up empty.
        inventory.clearContent();
        if (tag.contains("Items", 9)) {
            ListTag itemsList = tag.getList("Items", 10);
            for (int i = 0; i < itemsList.size(); i++) {
                CompoundTag slotTag = itemsList.getCompound(i);
                // The mask reads the byte as unsigned, from 0 to 255, before the bound check
                // against the 72 slots.
                int slot = slotTag.getByte("Slot") & 255;
                if (slot >= 0 && slot < 72) {
                    // parseOptional yields an empty stack for an entry it cannot read.
                    inventory.setItem(slot, ItemStack.parseOptional(registries, slotTag));
                }
            }
        }
    }
}
