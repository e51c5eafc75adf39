/*
 * Keeps the classic workbench's 72-slot store and saves it with the block. Saving writes only
 * non-empty slots into an "Items" list, each tagged with its slot index. Loading clears the
 * container and puts each saved stack back at its index.
 */
package fr.belretix.eryndorrpcore.block.entity;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 72-slot store of the classic workbench; the crafting screen reads and edits it through the
 * classic-crafting messages, not through a menu.
 */
public class ClassicWorkbenchBlockEntity extends BlockEntity {

    public static final int SIZE = 72;

    private final SimpleContainer inventory = new SimpleContainer(SIZE) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarding the change marks the block entity dirty, so edits made through the
            // container are saved with the chunk.
            ClassicWorkbenchBlockEntity.this.setChanged();
        }
    };

    public ClassicWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(EryndorrpCoreModBlockEntities.CLASSIC_WORKBENCH.get(), pos, state);
    }

    public SimpleContainer getInventory() { return inventory; }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag itemsList = new ListTag();
        for (int i = 0; i < SIZE; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag slotTag = new CompoundTag();
                // Indexes up to 71 fit in a signed byte, and the load masks the byte with 255 to
                // read it back.
                slotTag.putByte("Slot", (byte) i);
                itemsList.add(stack.save(registries, slotTag));
            }
        }
        tag.put("Items", itemsList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first leaves slots that are missing from the saved list empty instead of
        // keeping old stacks.
        inventory.clearContent();
        // 9 is the NBT list type and 10 the compound type, so a malformed "Items" entry is
        // ignored.
        if (tag.contains("Items", 9)) {
            ListTag itemsList = tag.getList("Items", 10);
            for (int i = 0; i < itemsList.size(); i++) {
                CompoundTag slotTag = itemsList.getCompound(i);
                int slot = slotTag.getByte("Slot") & 255;
                // Indexes outside 0..71 are skipped instead of throwing.
                if (slot >= 0 && slot < SIZE) {
                    inventory.setItem(slot, ItemStack.parseOptional(registries, slotTag));
                }
            }
        }
    }
}
