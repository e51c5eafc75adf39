package fr.belretix.eryndorrpcore.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;

/**
 * Wooden practice sword hitting like a bare fist. HeadTraumaTracker ignores its hits, so sparring
 * leaves neither trauma nor blood loss.
 */
public class TrainingSwordItem extends SwordItem {
	/**
	 * The -2.4 speed modifier on the base of 4 gives 1.6 swings a second, as vanilla swords have.
	 */
	public TrainingSwordItem() {
		// No damage bonus on top of the wooden tier's, which has none: one point, as a fist.
		super(Tiers.WOOD, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.WOOD, 0, -2.4F)));
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// The parent's tooltip lines come first.
		super.appendHoverText(stack, context, tooltip, flag);
		tooltip.add(Component.literal("§7Arme d'entraînement : ne cause ni traumatisme ni perte de sang."));
	}
}
