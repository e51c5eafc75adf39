/*
 * Creates the mod's creative tab through a deferred register. Separately, it adds the vampire
 * horse spawn egg to the vanilla spawn egg tab when that tab's contents are built.
 */
package fr.belretix.eryndorrpcore.init;

import fr.belretix.eryndorrpcore.client.creative.CreativeCategory;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's own creative tab; its contents are every item of the creative sub-tab categories, so
 * the "all" sub-tab and the tab show the same list.
 */
public class EryndorrpCoreModTabs {
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "eryndorrp_core");

	/**
	 * Items come from CreativeCategory.getAllItems each time the tab is filled, in that order. The
	 * icon supplier looks up the LOGO item lazily, only when the icon is needed.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ERYNDOR_TAB = REGISTRY.register("eryndor_tab",
			() -> CreativeModeTab.builder()
					.title(Component.translatable("item_group.eryndorrp_core.eryndor_tab"))
					.icon(() -> new ItemStack(EryndorrpCoreModItems.LOGO.get()))
					.displayItems((parameters, output) -> CreativeCategory.getAllItems().forEach(output::accept))
					.build());

	public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
		// Called for every tab being built; only the vanilla spawn egg tab gets the vampire horse
		// egg.
		if (tabData.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
			tabData.accept(EryndorrpCoreModItems.VAMPIRE_HORSE_SPAWN_EGG.get());
		}
	}
}
