// Stand-in for Minecraft's SavedData: world data a mod keeps in a level's DimensionDataStorage
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.datafix.DataFixTypes;

public abstract class SavedData {
    private static final Logger LOGGER = LogManager.getLogger();
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        this.setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void save(File file, HolderLookup.Provider registries) {
        if (!this.isDirty()) {
            return;
        }
        CompoundTag root = new CompoundTag();
        root.put("data", this.save(new CompoundTag(), registries));
        // A fixed DataVersion, whereas the game stamps its running version; this also creates
        // missing parent folders, which the game's method does not.
        root.putInt("DataVersion", 3955);
        try {
            Files.createDirectories(file.toPath().getParent());
            NbtIo.writeCompressed(root, file.toPath());
        } catch (IOException e) {
            LOGGER.error("Could not save data {}", this, e);
        }
        this.setDirty(false);
    }

    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                               @Nullable DataFixTypes type) {
    }
}
