/*
 * Defines a harmful effect that halves base movement speed through one attribute modifier, with no
 * tick logic.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Effet de ralentissement par toile (-50 % de vitesse).
 */
public class SilkSlowEffect extends MobEffect {

    public SilkSlowEffect() {
        super(MobEffectCategory.HARMFUL, 0xE0E0E0);
        // Being based on the base value, this stacks additively with other base multipliers:
        // together with a +0.2 base bonus the net is -0.3, so a base of 0.1 becomes 0.07.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "effect.silk_slow"),
                -0.5D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        );
    }
}
