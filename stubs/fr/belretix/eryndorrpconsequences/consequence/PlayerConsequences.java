// Stand-in for the Consequences mod's PlayerConsequences: the list of a player's active consequences,
// kept as a serializable data attachment.
package fr.belretix.eryndorrpconsequences.consequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class PlayerConsequences implements INBTSerializable<CompoundTag> {
    private final List<ConsequenceData> active = new ArrayList<>();

    public boolean hasAny() {
        return !active.isEmpty();
    }

    public List<ConsequenceData> getActiveConsequences() {
        return Collections.unmodifiableList(new ArrayList<>(active));
    }

    public void addConsequence(ConsequenceData data) {
        active.add(data);
    }

    public boolean removeConsequence(UUID id) {
        return active.removeIf(c -> c.getId().equals(id));
    }

    public void clear() {
        active.clear();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (ConsequenceData c : active) list.add(c.toNbt());
        tag.put("Consequences", list);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        active.clear();
        ListTag list = tag.getList("Consequences", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) active.add(ConsequenceData.fromNbt(list.getCompound(i)));
    }
}
