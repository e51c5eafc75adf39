/*
 * Defines a harmful effect that lowers movement speed by 5% of base through one attribute
 * modifier, with no tick logic.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class BloodSoakedMobEffect extends MobEffect {

    public BloodSoakedMobEffect() {
        // At amplifier 0 a base speed of 0.1 becomes 0.095; the modifier id must stay distinct
        // from the other speed modifiers in this namespace.
        super(MobEffectCategory.HARMFUL, 0x9E0C0C); // Rouge sang
        // Malus de vitesse (-5 %)
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "blood_soaked"),
                -0.05D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        );
    }
}
