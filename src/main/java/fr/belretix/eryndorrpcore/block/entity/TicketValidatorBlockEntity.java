/*
 * Keeps a per-block allow-list of up to 50 roleplay names and stores it in the block's NBT.
 * isAllowed admits everyone while the list is empty and otherwise compares names trimmed and
 * lower-cased. addName and removeName edit the list and call setChanged so saveAdditional writes
 * it under "AllowedNames". loadAdditional replaces the whole list with the saved one.
 */
package fr.belretix.eryndorrpcore.block.entity;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TicketValidatorBlockEntity extends BlockEntity {
    private static final int MAX_NAMES = 50;

    private final List<String> allowedNames = new ArrayList<String>();

    public TicketValidatorBlockEntity(BlockPos pos, BlockState state) {
        super(EryndorrpCoreModBlockEntities.TICKET_VALIDATOR.get(), pos, state);
    }

    /**
     * Returns the backing list itself, so changes made through it skip the cap, the duplicate
     * check and setChanged.
     */
    public List<String> getAllowedNames() {
        return this.allowedNames;
    }

    public boolean isAllowed(String roleplayName) {
        if (this.allowedNames.isEmpty()) {
            return true;
        }
        if (roleplayName == null) {
            return false;
        }
        // Both sides are trimmed and lower-cased, so a stored "Aria" matches an input of "  aria
        // ".
        String normalizedName = roleplayName.trim().toLowerCase();
        if (normalizedName.isBlank()) {
            return false;
        }
        for (String allowedName : this.allowedNames) {
            if (!allowedName.trim().toLowerCase().equals(normalizedName)) continue;
            return true;
        }
        return false;
    }

    public boolean addName(String roleplayName) {
        if (roleplayName == null || roleplayName.isBlank()) {
            return false;
        }
        String normalizedName = roleplayName.trim();
        // The cap is checked before duplicates, so at 50 names every add fails, even for a name
        // already present.
        if (this.allowedNames.size() >= MAX_NAMES) {
            return false;
        }
        String normalizedKey = normalizedName.toLowerCase();
        for (String allowedName : this.allowedNames) {
            if (!allowedName.trim().toLowerCase().equals(normalizedKey)) continue;
            return false;
        }
        // The trimmed form keeps its original case, and duplicates are judged case-insensitively.
        this.allowedNames.add(normalizedName);
        this.setChanged();
        return true;
    }

    /**
     * Indexes follow list order, so removing one shifts every later name down by one.
     */
    public boolean removeName(int index) {
        if (index < 0 || index >= this.allowedNames.size()) {
            return false;
        }
        this.allowedNames.remove(index);
        this.setChanged();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (String name : this.allowedNames) {
            list.add(StringTag.valueOf(name));
        }
        tag.put("AllowedNames", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.allowedNames.clear();
        // In NBT, type 9 is a list and 8 is a string; entries are read back as stored, with no
        // trim or cap.
        if (tag.contains("AllowedNames", 9)) {
            ListTag list = tag.getList("AllowedNames", 8);
            for (int i = 0; i < list.size(); ++i) {
                this.allowedNames.add(list.getString(i));
            }
        }
    }
}
