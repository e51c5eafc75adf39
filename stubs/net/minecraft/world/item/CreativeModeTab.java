// Stand-in for Minecraft's CreativeModeTab (plain in-memory version for running the mod without the game).
// buildContents runs the tab's generator, then posts BuildCreativeModeTabContentsEvent on the mod buses as NeoForge does.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceLocation> tabsBefore;
    private final List<ResourceLocation> tabsAfter;
    private final boolean showTitle;
    private final boolean canScroll;
    private final Type type;
    private List<ItemStack> displayItems = new ArrayList<>();
    @Nullable
    private ItemStack iconItemStack;

    CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.tabsBefore = builder.tabsBefore;
        this.tabsAfter = builder.tabsAfter;
        this.showTitle = builder.showTitle;
        this.canScroll = builder.canScroll;
        this.type = builder.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        if (iconItemStack == null) {
            iconItemStack = iconGenerator.get();
        }
        return iconItemStack;
    }

    public boolean showTitle() {
        return showTitle;
    }

    public boolean canScroll() {
        return canScroll;
    }

    public Type getType() {
        return type;
    }

    public List<ResourceLocation> getTabsBefore() {
        return tabsBefore;
    }

    public List<ResourceLocation> getTabsAfter() {
        return tabsAfter;
    }

    @Nullable
    public ResourceKey<CreativeModeTab> getKey() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElse(null);
    }

    /** Fills the tab: its own generator first, then whatever mods add through BuildCreativeModeTabContentsEvent. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Visibility is ignored, and stacks of any count or repeated stacks are kept, unlike the
        // game's builder, which rejects a count other than 1 or a stack already in the tab and
        // sorts stacks into the tab and search lists by visibility.
        Output output = (stack, visibility) -> {
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Cannot add an empty stack to creative tab " + displayName.getString());
            }
            items.add(stack);
        };
        displayItemsGenerator.accept(parameters, output);
        ResourceKey<CreativeModeTab> key = getKey();
        // An unregistered tab just skips the event in this stub, while the game's tab throws when
        // it has no registry key.
        if (key != null) {
            ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(this, key, parameters, items));
        }
        this.displayItems = items;
    }

    public Collection<ItemStack> getDisplayItems() {
        return Collections.unmodifiableList(displayItems);
    }

    /**
     * This is the same list as the tab here, since visibility is not tracked.
     */
    public Collection<ItemStack> getSearchTabDisplayItems() {
        return getDisplayItems();
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack here : displayItems) {
            if (ItemStack.isSameItemSameComponents(here, stack)) {
                return true;
            }
        }
        return false;
    }

    public enum Type {
        CATEGORY,
        INVENTORY,
        HOTBAR,
        SEARCH
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    public record ItemDisplayParameters(boolean hasPermissions, @Nullable HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(Collection<ItemStack> stacks, TabVisibility visibility) {
            stacks.forEach(stack -> accept(stack, visibility));
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            acceptAll(stacks, TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };
        private final List<ResourceLocation> tabsBefore = new ArrayList<>();
        private final List<ResourceLocation> tabsAfter = new ArrayList<>();
        private boolean showTitle = true;
        private boolean canScroll = true;
        private Type type = Type.CATEGORY;

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public Builder hideTitle() {
            this.showTitle = false;
            return this;
        }

        public Builder noScrollBar() {
            this.canScroll = false;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            for (ResourceKey<CreativeModeTab> tab : tabs) {
                tabsBefore.add(tab.location());
            }
            return this;
        }

        @SafeVarargs
        public final Builder withTabsAfter(ResourceKey<CreativeModeTab>... tabs) {
            for (ResourceKey<CreativeModeTab> tab : tabs) {
                tabsAfter.add(tab.location());
            }
            return this;
        }

        public CreativeModeTab build() {
            // Any combination builds here, unlike the game's builder, which throws if a hotbar or
            // inventory tab is given a display-items generator.
            return new CreativeModeTab(this);
        }
    }
}
