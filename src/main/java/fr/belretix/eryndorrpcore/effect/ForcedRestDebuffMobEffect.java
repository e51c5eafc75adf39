/*
 * Defines a harmful effect that multiplies the final movement speed and attack damage down,
 * applied after all base and additive modifiers.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Effet négatif de repos forcé.
 * Ralentit (-60 %) et réduit (-50 %) les dégâts infligés.
 */
public class ForcedRestDebuffMobEffect extends MobEffect {

    public ForcedRestDebuffMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x444444); // Gris foncé morbide
        // ADD_MULTIPLIED_TOTAL scales the already-modified value by 1 - 0.6. A speed of 0.12
        // raised by another buff therefore ends at 0.048, so this slowdown also weakens existing
        // bonuses.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "forced_rest_slowness"),
                -0.6D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        // Total damage is halved the same way: 2.5 becomes 1.25.
        this.addAttributeModifier(
                Attributes.ATTACK_DAMAGE,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "forced_rest_weakness"),
                -0.5D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
    }
}
