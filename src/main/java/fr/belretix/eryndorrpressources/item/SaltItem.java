/*
 * A stackable item, up to 64 per stack, whose name and one-line tooltip come from translation keys
 * with English fallbacks. The fallbacks are used when the active language has no entry.
 */
package fr.belretix.eryndorrpressources.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class SaltItem extends Item {
    public SaltItem() {
        super(new Properties().stacksTo(64));
    }

    @Override
    public Component getName(ItemStack stack) {
        // The name is looked up under the item's own description id, and "Salt" is shown only when
        // that key has no translation.
        return Component.translatableWithFallback(this.getDescriptionId(stack), "Salt");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Four keyed segments are appended into one Component, so they render as a single tooltip
        // line while each keeps its own colour: gray framing around two red words.
        tooltipComponents.add(Component.translatableWithFallback("item.eryndorrp_ressources.salt.desc.prefix", "Useful for ").withStyle(ChatFormatting.GRAY)
                .append(Component.translatableWithFallback("item.eryndorrp_ressources.salt.desc.preserve", "preserving ").withStyle(ChatFormatting.RED))
                .append(Component.translatableWithFallback("item.eryndorrp_ressources.salt.desc.food", "food").withStyle(ChatFormatting.RED))
                .append(Component.translatableWithFallback("item.eryndorrp_ressources.salt.desc.suffix", " longer.").withStyle(ChatFormatting.GRAY)));
        // The base class is called after the salt line is added, so any lines it adds appear below
        // it.
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
