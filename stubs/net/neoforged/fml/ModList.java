// Stand-in for FML's ModList: the mods the stand-in loader found, plus "minecraft" and "neoforge".
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        // minecraft and neoforge count as loaded without stored containers; FML holds real
        // containers for both.
        return "minecraft".equals(modId) || "neoforge".equals(modId) || mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public List<ModContainer> getSortedMods() {
        return new ArrayList<>(mods.values());
    }

    public int size() {
        return mods.size();
    }

    /** Stand-in hook for the loader. */
    public void addMod(ModContainer container) {
        mods.put(container.getModId(), container);
    }
}
