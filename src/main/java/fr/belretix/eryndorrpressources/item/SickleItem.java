/*
 * A plain item with 250 durability whose tooltip adds two translated lines: a gray description
 * followed by a dark green hint, each with an English fallback.
 */
package fr.belretix.eryndorrpressources.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Faucille de récolte propre (durabilité 250).
 */
public class SickleItem extends Item {

    public SickleItem() {
        // In vanilla, giving an item durability also limits its stack size to one, so sickles
        // never stack.
        super(new Properties().durability(250));
    }

    /**
     * Unlike SaltItem, this override does not call the base method, so the tooltip holds only
     * these two lines.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag flag) {
        components.add(Component.translatableWithFallback(
                "item.eryndorrp_ressources.sickle.desc",
                "Clean harvesting tool: Guarantees 100% freshness and yields straw from wheat."
        ).withStyle(ChatFormatting.GRAY));
        components.add(Component.translatableWithFallback(
                "item.eryndorrp_ressources.sickle.hint",
                "Right-click on mature crops to harvest and automatically replant."
        ).withStyle(ChatFormatting.DARK_GREEN));
    }
}
