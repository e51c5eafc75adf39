/*
 * Stores named temperature zones for the whole server in the overworld's saved data, so every
 * dimension shares one set. Zones are keyed by their lowercased name, which makes add, remove and
 * lookup case-insensitive. Each change marks the data dirty so it is written again, and load
 * rebuilds the same keyed map from the saved list.
 */
package fr.belretix.eryndorrpcore.world;

import fr.belretix.eryndorrpcore.temperature.TemperatureZone;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public class TemperatureWorldData extends SavedData {
    private static final String DATA_NAME = "eryndorrp_temperature_zones";

    private final Map<String, TemperatureZone> zones = new ConcurrentHashMap<>();

    public static SavedData.Factory<TemperatureWorldData> factory() {
        return new SavedData.Factory<>(TemperatureWorldData::new,
                TemperatureWorldData::load,
                null);
    }

    public static TemperatureWorldData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // computeIfAbsent returns the cached instance. On first access it loads the data from
        // DATA_NAME or creates an empty one.
        return overworld.getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    public static TemperatureWorldData get(ServerLevel level) {
        return get(level.getServer());
    }

    public void addZone(TemperatureZone zone) {
        // Adding a zone whose name differs only in case, such as Desert after desert, replaces the
        // earlier one.
        zones.put(zone.getName().toLowerCase(), zone);
        setDirty();
    }

    public boolean removeZone(String name) {
        boolean removed = zones.remove(name.toLowerCase()) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public TemperatureZone getZone(String name) {
        return zones.get(name.toLowerCase());
    }

    public Collection<TemperatureZone> getAllZones() {
        return zones.values();
    }

    /**
     * Returns the first zone that contains the position, or null. The map's iteration order is not
     * defined, so when zones overlap, which one wins is not fixed.
     */
    public TemperatureZone getZoneAt(ServerLevel level, Vec3 position) {
        for (TemperatureZone zone : zones.values()) {
            if (zone.contains(level, position.x, position.y, position.z)) {
                return zone;
            }
        }
        return null;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        ListTag list = new ListTag();
        for (TemperatureZone zone : zones.values()) {
            list.add(zone.save());
        }
        tag.put("zones", list);
        return tag;
    }

    public static TemperatureWorldData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        TemperatureWorldData data = new TemperatureWorldData();
        ListTag list = tag.getList("zones", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag zoneTag = list.getCompound(i);
            TemperatureZone zone = TemperatureZone.load(zoneTag);
            // Keys are lowercased again on load, keeping them consistent with getZone and
            // removeZone.
            data.zones.put(zone.getName().toLowerCase(), zone);
        }
        return data;
    }
}
