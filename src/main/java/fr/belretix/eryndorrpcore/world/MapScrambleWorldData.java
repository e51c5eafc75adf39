/*
 * Saved world data holding a map-scrambled flag and the last day checked, written by save and read
 * back by load under matching tag keys.
 */
package fr.belretix.eryndorrpcore.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class MapScrambleWorldData extends SavedData {

    public boolean isMapScrambled;
    public long lastDayChecked;

    public MapScrambleWorldData() {
        this.isMapScrambled = false;
        this.lastDayChecked = -1; // Initialisé avec une valeur invalide
    }

    public MapScrambleWorldData(boolean isMapScrambled, long lastDayChecked) {
        this.isMapScrambled = isMapScrambled;
        this.lastDayChecked = lastDayChecked;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        tag.putBoolean("isMapScrambled", this.isMapScrambled);
        tag.putLong("lastDayChecked", this.lastDayChecked);
        return tag;
    }

    public static MapScrambleWorldData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        boolean active = tag.getBoolean("isMapScrambled");
        // A tag lacking this key yields 0 rather than the -1 set by the no-argument constructor,
        // so only freshly created instances carry that marker.
        long lastDayChecked = tag.getLong("lastDayChecked");
        return new MapScrambleWorldData(active, lastDayChecked);
    }
}
