/*
 * Single-stack item whose tooltip shows whether a card UUID is stored in its custom data. If one
 * is stored, the tooltip shows the UUID's first eight characters and an active-card line; if not,
 * it shows a blank-card line. Text colours come from § formatting codes inside the literal
 * strings.
 */
package fr.belretix.eryndorrpcore.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public class CardMedicineItem extends Item {

    public CardMedicineItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // The UUID is read from a copy of the custom data; a stack without it falls to the blank
        // branch.
        if (tag.hasUUID("CardUUID")) {
            String uuidStr = tag.getUUID("CardUUID").toString();
            // Cutting at 8 is always in range because a UUID's string form has 36 characters, for
            // example the first group of hex digits before the first dash.
            tooltip.add(Component.literal("§7ID: " + uuidStr.substring(0, 8) + "..."));
            tooltip.add(Component.literal("§aCarte active et configurée"));
        } else {
            tooltip.add(Component.literal("§7Carte vierge"));
        }
    }
}
