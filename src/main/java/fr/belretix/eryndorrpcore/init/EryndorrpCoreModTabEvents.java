/*
 * Adds the mod's items to vanilla creative tabs as each tab's contents are built.
 */
package fr.belretix.eryndorrpcore.init;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class EryndorrpCoreModTabEvents {
	/**
	 * Called once per tab being built; the key checks below decide which tab gets which items, and
	 * any other tab is left untouched.
	 */
	public static void buildTabContents(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
			// Each get() needs the item registry already filled, which holds by the time creative
			// tab contents are built.
			event.accept(EryndorrpCoreModItems.ARROW_MARKER.get());
			event.accept(EryndorrpCoreModItems.TRAINING_SWORD.get());
			event.accept(EryndorrpCoreModItems.PADLOCK.get());
			event.accept(EryndorrpCoreModItems.KEY.get());
			event.accept(EryndorrpCoreModItems.KEY_POUCH.get());
			event.accept(EryndorrpCoreModItems.IRON_TICKET.get());
			event.accept(EryndorrpCoreModItems.GOLD_TICKET.get());
			event.accept(EryndorrpCoreModItems.TICKET_VALIDATOR.get());
			event.accept(EryndorrpCoreModItems.VAMPIRE_HORSE_SPAWN_EGG.get());
			event.accept(EryndorrpCoreModItems.VAMPIRE_STAKE.get());
			event.accept(EryndorrpCoreModItems.STETHOSCOPE.get());
			event.accept(EryndorrpCoreModItems.SILK_BALL.get());
		}
		// SILK_BALL is also added above, so it shows up in both the tools and the combat tab.
		if (event.getTabKey() == CreativeModeTabs.COMBAT) {
			event.accept(EryndorrpCoreModItems.SILK_BALL.get());
		}
	}
}
