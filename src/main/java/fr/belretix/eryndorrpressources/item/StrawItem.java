package fr.belretix.eryndorrpressources.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Paille récoltée sur le blé à la faucille. Plain stackable ingredient whose name and tooltip fall
 * back to built-in text when the language file lacks the keys.
 */
public class StrawItem extends Item {
    public StrawItem() {
        // 64 is the vanilla maximum stack size.
        super(new Properties().stacksTo(64));
    }

    @Override
    public Component getName(ItemStack stack) {
        // The key still comes from getDescriptionId. Only a missing translation shows "Straw"
        // instead of the raw key.
        return Component.translatableWithFallback(this.getDescriptionId(stack), "Straw");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Gray description line; the poultry farm accepts straw as feed and the grain sack stores
        // it.
        tooltipComponents.add(Component.translatableWithFallback("item.eryndorrp_ressources.straw.desc",
                "Paille séchée : nourrit le poulailler et se range dans un sac à grains.")
                .withStyle(ChatFormatting.GRAY));
        // Called last so any lines the base class adds come after the description.
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
