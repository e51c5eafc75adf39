/*
 * Freezes an entity. Two modifiers zero out the final speed and attack damage, and every tick the
 * effect cancels horizontal and upward velocity, stops mob navigation and, on the server, emits
 * spark particles every fourth tick. Falling is still allowed.
 */
package fr.belretix.eryndorrpcore.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ParalysisEffect extends MobEffect {

    public ParalysisEffect() {
        super(MobEffectCategory.HARMFUL, 0x00E5FF);

        // Réduction totale de vitesse et de puissance.
        this.addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "effect.paralysis"),
                -1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        this.addAttributeModifier(
                Attributes.ATTACK_DAMAGE,
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "effect.paralysis_damage"),
                -1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Runs the tick logic on every tick, regardless of duration or amplifier.
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Fige horizontalement la cible et empêche de monter, tout en laissant la chute se faire.
        net.minecraft.world.phys.Vec3 velocity = entity.getDeltaMovement();
        // Keeps only downward motion: a y of -0.3 stays, while +0.4 becomes 0.
        double newY = Math.min(0.0D, velocity.y);
        // Velocity is written only when some component needs cancelling, so an entity that is
        // already still or falling straight is left alone.
        if (velocity.x != 0.0D || velocity.z != 0.0D || velocity.y > 0.0D) {
            entity.setDeltaMovement(0.0D, newY, 0.0D);
        }

        // Arrête la navigation des monstres et PNJ pour les geler.
        if (entity instanceof Mob mob && mob.getNavigation() != null) {
            mob.getNavigation().stop();
        }

        // Particules d'étincelles électriques tous les 4 ticks.
        if (entity.level() instanceof ServerLevel serverLevel && entity.tickCount % 4 == 0) {
            serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5D,
                    entity.getZ(),
                    2,
                    0.25D, 0.3D, 0.25D,
                    0.02D
            );
        }

        // Returning true keeps the effect until its duration ends.
        return true;
    }
}
