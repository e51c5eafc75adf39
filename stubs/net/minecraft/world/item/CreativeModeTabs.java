// Stand-in for Minecraft's CreativeModeTabs (plain in-memory version for running the mod without the game).
// The vanilla tab keys; the tabs (empty of vanilla items) are registered into BuiltInRegistries.CREATIVE_MODE_TAB on class init.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = create("building_blocks", Items.OAK_PLANKS);
    public static final ResourceKey<CreativeModeTab> COLORED_BLOCKS = create("colored_blocks", Items.WHITE_WOOL);
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = create("natural_blocks", Items.DIRT);
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = create("functional_blocks", Items.CAMPFIRE);
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = create("redstone_blocks", Items.REDSTONE);
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = create("tools_and_utilities", Items.IRON_PICKAXE);
    public static final ResourceKey<CreativeModeTab> COMBAT = create("combat", Items.IRON_SWORD);
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = create("food_and_drinks", Items.APPLE);
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = create("ingredients", Items.IRON_INGOT);
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = create("spawn_eggs", Items.BEE_SPAWN_EGG);
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS = create("op_blocks", Items.NAME_TAG);
    /**
     * Every tab here, search included, keeps type CATEGORY with no row or column, and there is no
     * hotbar or inventory tab, unlike the game, whose search tab has type SEARCH.
     */
    public static final ResourceKey<CreativeModeTab> SEARCH = create("search", Items.BOOK);

    private static ResourceKey<CreativeModeTab> create(String name, Item icon) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
        CreativeModeTab tab = CreativeModeTab.builder()
                .title(Component.translatable("itemGroup." + name))
                .icon(() -> new ItemStack(icon))
                .build();
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, tab);
        return key;
    }

    /** Every registered tab (vanilla and mod ones), in registry order. */
    public static List<CreativeModeTab> allTabs() {
        List<CreativeModeTab> tabs = new ArrayList<>();
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tabs::add);
        return tabs;
    }

    public static CreativeModeTab getDefaultTab() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.getOrThrow(BUILDING_BLOCKS);
    }

    /** Builds every tab's contents (fires BuildCreativeModeTabContentsEvent for each). */
    public static void tryRebuildTabContents(boolean hasPermissions, net.minecraft.core.HolderLookup.Provider registries) {
        // This rebuilds on every call, unlike the game's method, which returns whether it rebuilt
        // and skips the work when the parameters match the last ones.
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(hasPermissions, registries);
        for (CreativeModeTab tab : allTabs()) {
            tab.buildContents(parameters);
        }
    }
}
