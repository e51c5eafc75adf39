/*
 * An iron-tier sword with its own attack attributes and 250 durability, the same figure as iron's
 * uses. Its tooltip adds a gray description and a dark green hint, each with French fallback text.
 */
package fr.belretix.eryndorrpressources.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;

/**
 * Épée-couteau d'abattage (tier fer).
 */
public class SlaughterWeaponItem extends SwordItem {

    public SlaughterWeaponItem() {
        // In vanilla, createAttributes adds 3.0 to iron's 2.0 damage bonus, so the hit deals 1 + 5
        // = 6 damage. The speed modifier of -2.4 on the base 4.0 gives 1.6 swings per second.
        super(Tiers.IRON, new Properties()
                .attributes(SwordItem.createAttributes(Tiers.IRON, 3.0f, -2.4f))
                .durability(250));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag flag) {
        // The French fallback is shown only when the key has no translation in the active
        // language.
        components.add(Component.translatableWithFallback(
                "item.eryndorrp_ressources.slaughter_knife.desc",
                "Arme d'abattage : Élimine instantanément les animaux passifs et permet d'initier une découpe tactique."
        ).withStyle(ChatFormatting.GRAY));
        components.add(Component.translatableWithFallback(
                "item.eryndorrp_ressources.slaughter_knife.hint",
                "Efficace uniquement sur les animaux passifs (aucun dégât sur les monstres ou joueurs)."
        ).withStyle(ChatFormatting.DARK_GREEN));
    }
}
