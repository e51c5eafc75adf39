/*
 * Defines a beneficial effect that raises movement speed and attack damage while it is active. It
 * does this through two attribute modifiers registered in the constructor, and it has no tick
 * logic of its own.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class AdrenalineBuffMobEffect extends MobEffect {

    public AdrenalineBuffMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFF33);
        // ADD_MULTIPLIED_BASE adds 20% of the base value, so a base speed of 0.1 becomes 0.12 at
        // amplifier 0, before any TOTAL multipliers apply.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "adrenaline_buff_speed"),
                0.2D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        );
        // ADD_VALUE adds a flat 1.5 to attack damage, so a base of 1.0 becomes 2.5.
        this.addAttributeModifier(
                Attributes.ATTACK_DAMAGE,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "adrenaline_buff_damage"),
                1.5D,
                AttributeModifier.Operation.ADD_VALUE
        );
    }
}
