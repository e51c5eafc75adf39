// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (plain in-memory version for running the mod without the game).
// A mod-bus event fired by CreativeModeTab.buildContents; accept() adds to the tab's list of entries.
package net.neoforged.neoforge.event;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final List<ItemStack> entries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey,
            CreativeModeTab.ItemDisplayParameters parameters, List<ItemStack> entries) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.parameters = parameters;
        this.entries = entries;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public CreativeModeTab.ItemDisplayParameters getParameters() {
        return parameters;
    }

    public boolean hasPermissions() {
        return parameters.hasPermissions();
    }

    public HolderLookup.Provider getHolders() {
        return parameters.holders();
    }

    /** The entries so far (the tab's own, then those added by earlier listeners). */
    public List<ItemStack> getEntries() {
        return entries;
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("The stack count must not be zero");
        }
        for (ItemStack here : entries) {
            if (ItemStack.isSameItemSameComponents(here, stack)) {
                throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + tabKey.location());
            }
        }
        // Visibility is dropped here; NeoForge stores it per entry to split the tab's own list
        // from the search list.
        entries.add(stack);
    }

    public void remove(ItemStack stack) {
        entries.removeIf(here -> ItemStack.isSameItemSameComponents(here, stack));
    }
}
