/*
 * Defines a harmful effect that cuts movement speed by 80% of base through a single attribute
 * modifier, with no tick logic.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class AdrenalineCrashMobEffect extends MobEffect {

    public AdrenalineCrashMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x334466);
        // Because the -0.8 is taken from the base value, a base speed of 0.1 drops to 0.02 at
        // amplifier 0, before any TOTAL multipliers.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "adrenaline_crash_speed"),
                -0.8D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        );
    }
}
