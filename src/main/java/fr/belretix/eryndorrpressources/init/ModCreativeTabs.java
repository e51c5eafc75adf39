/*
 * Places the mod's items into the vanilla creative tabs. buildTabContentsVanilla receives one
 * BuildCreativeModeTabContentsEvent per tab being filled, compares its key with the vanilla tab
 * keys and appends the matching items in the order written, after the tab's existing entries. Some
 * items go into two tabs: the slaughter knife into combat and tools, and all nine deposit stones
 * into functional and natural blocks. CREATIVE_TABS is a deferred register for tabs of the mod's
 * own, and this file adds no entries to it.
 */
package fr.belretix.eryndorrpressources.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "eryndorrp_ressources");

    /**
     * Hooks the tab register to the given bus; entries added to CREATIVE_TABS exist only after
     * this call.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_TABS.register(eventBus);
    }

    public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
        // Keys are compared with ==, which works because ResourceKey instances are interned; a tab
        // matching none of the branches gets nothing.
        if (tabData.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            tabData.accept(ModItems.SALT.get());
            tabData.accept(ModItems.WATER_BOWL.get());
            tabData.accept(ModItems.STRAW.get());
            tabData.accept(ModItems.ORGANIC_MATTER.get());
            tabData.accept(ModItems.RAW_COBALT.get());
            tabData.accept(ModItems.COBALT_INGOT.get());
            tabData.accept(ModItems.RAW_RED_COBALT.get());
            tabData.accept(ModItems.RED_COBALT_INGOT.get());
        }
        else if (tabData.getTabKey() == CreativeModeTabs.FOOD_AND_DRINKS) {
            tabData.accept(ModItems.PLATE.get());
            tabData.accept(ModItems.EGG_STEAK_PLATE.get());
            tabData.accept(ModItems.SAILORS_RATIONS.get());
            tabData.accept(ModItems.BEEF_PLATE.get());
            tabData.accept(ModItems.CHICKEN_PLATE.get());
            tabData.accept(ModItems.PORK_PLATE.get());
            tabData.accept(ModItems.BOILED_EGG.get());
            tabData.accept(ModItems.BEETROOT_SOUP.get());
            
            // The unwashed root vegetables sit between the cooked dishes and the portable rations,
            // and the tab shows them in this order.
            tabData.accept(ModItems.DIRTY_CARROT.get());
            tabData.accept(ModItems.DIRTY_POTATO.get());
            tabData.accept(ModItems.DIRTY_BEETROOT.get());
            
            tabData.accept(ModItems.CEREAL_BARS.get());
            tabData.accept(ModItems.RATION.get());
        }
        else if (tabData.getTabKey() == CreativeModeTabs.COMBAT) {
            // The knife is added again under TOOLS_AND_UTILITIES; each branch runs only for its
            // own tab, so it appears once in each of the two.
            tabData.accept(ModItems.SLAUGHTER_KNIFE.get());
        }
        else if (tabData.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            tabData.accept(ModItems.SLAUGHTER_KNIFE.get());
            tabData.accept(ModItems.GRAIN_SACK.get());
            tabData.accept(ModItems.MEAT_SACK.get());
            tabData.accept(ModItems.SICKLE.get());
            tabData.accept(ModItems.INSECTICIDE.get());
            tabData.accept(ModItems.CRUCIBLE_EDITOR.get());
            tabData.accept(ModItems.DEPOSIT_WAND.get());
        }
        else if (tabData.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            // Block entries come from ModItems rather than ModBlocks because creative tabs list
            // items; every stone here is listed again under NATURAL_BLOCKS.
            tabData.accept(ModItems.CHICKEN_FARM.get());
            tabData.accept(ModItems.COOKING_POT.get());
            tabData.accept(ModItems.CRUCIBLE_FORGE.get());
            tabData.accept(ModItems.ELECTRICAL_FORGE.get());
            tabData.accept(ModItems.EMPTY_STONE.get());
            tabData.accept(ModItems.BLACK_STONE.get());
            
            tabData.accept(ModItems.COAL_STONE.get());
            tabData.accept(ModItems.IRON_STONE.get());
            tabData.accept(ModItems.GOLD_BLACK_STONE.get());
            
            tabData.accept(ModItems.COBALT_STONE.get());
            tabData.accept(ModItems.EMPTY_COBALT_STONE.get());
            tabData.accept(ModItems.RED_COBALT_STONE.get());
            tabData.accept(ModItems.EMPTY_RED_COBALT_STONE.get());
        }        
        else if (tabData.getTabKey() == CreativeModeTabs.NATURAL_BLOCKS) {
            // Only the deposit stones, in the same order as under FUNCTIONAL_BLOCKS, without the
            // farm, the pot or the forges.
            tabData.accept(ModItems.EMPTY_STONE.get());
            tabData.accept(ModItems.BLACK_STONE.get());
            
            tabData.accept(ModItems.COAL_STONE.get());
            tabData.accept(ModItems.IRON_STONE.get());
            tabData.accept(ModItems.GOLD_BLACK_STONE.get());
            
            tabData.accept(ModItems.COBALT_STONE.get());
            tabData.accept(ModItems.EMPTY_COBALT_STONE.get());
            tabData.accept(ModItems.RED_COBALT_STONE.get());
            tabData.accept(ModItems.EMPTY_RED_COBALT_STONE.get());
        }
    }
}
