/*
 * Holds whether a blood rain is active and in which dimension, as saved world data. save writes
 * the flag, plus the dimension's location as a string only when one is set, and load rebuilds both
 * through the two-argument constructor.
 */
package fr.belretix.eryndorrpcore.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class BloodRainWorldData extends SavedData {

    public boolean isBloodRainActive;
    public ResourceKey<Level> activeLevelKey;

    public BloodRainWorldData() {
        this.isBloodRainActive = false;
        this.activeLevelKey = null;
    }

    public BloodRainWorldData(boolean isBloodRainActive, ResourceKey<Level> activeLevelKey) {
        this.isBloodRainActive = isBloodRainActive;
        this.activeLevelKey = activeLevelKey;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        tag.putBoolean("isBloodRainActive", this.isBloodRainActive);
        // A null key writes no entry, and load then leaves the key null, so an inactive state
        // round-trips without a dimension.
        if (this.activeLevelKey != null) {
            tag.putString("activeLevelKey", this.activeLevelKey.location().toString());
        }
        return tag;
    }

    public static BloodRainWorldData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        boolean active = tag.getBoolean("isBloodRainActive");
        ResourceKey<Level> levelKey = null;
        if (tag.contains("activeLevelKey")) {
            // The stored string is parsed back into a resource location and wrapped as a dimension
            // key.
            levelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("activeLevelKey")));
        }
        return new BloodRainWorldData(active, levelKey);
    }
}
