// Stand-in for Minecraft's DimensionDataStorage: the SavedData of one level by name, kept in memory, read from
// and written to <dataFolder>/<name>.dat as compressed NBT (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.storage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(File dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private File getDataFile(String name) {
        return new File(this.dataFolder, name + ".dat");
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = this.get(factory, name);
        if (data != null) {
            return data;
        }
        T created = factory.constructor().get();
        this.set(name, created);
        return created;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = this.cache.get(name);
        if (data == null && !this.cache.containsKey(name)) {
            data = this.readSavedData(factory, name);
            this.cache.put(name, data);
        }
        return (T) data;
    }

    @Nullable
    private <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        Path file = this.getDataFile(name).toPath();
        if (!Files.exists(file)) {
            return null;
        }
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // The factory's type and the file's DataVersion are ignored, so the tag reaches the
            // deserializer as read, whereas the game first upgrades it through its data fixers.
            return factory.deserializer().apply(tag.getCompound("data"), this.registries);
        } catch (Exception e) {
            LOGGER.error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    public synchronized void set(String name, SavedData data) {
        this.cache.put(name, data);
    }

    /** Writes every dirty entry (the game does this on autosave and when the server stops). */
    public synchronized void save() {
        this.cache.forEach((name, data) -> {
            if (data != null) {
                data.save(this.getDataFile(name), this.registries);
            }
        });
    }
}
