/*
 * Runs a charge-and-release weapon enchantment through static event handlers. Each direct melee
 * hit by a player whose main-hand item has the enchantment adds charge, which is stored in the
 * item's custom data. The hit after the charge reaches the maximum resets it and fires a chain of
 * magic damage that hops between nearby living entities, applies debuffs and repairs the weapon.
 * The tooltip handler reads the same stored charge to draw a ten-segment bar. Two other handlers
 * make the paralysis effect cancel damage caused by an affected entity and cancel the upward push
 * of its jumps.
 */
package fr.belretix.eryndorrpcore.enchantment;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEnchantments;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "eryndorrp_core")
public class StaticEnchantmentHandler {

    /**
     * Key inside the item's custom data tag that holds the charge integer; getCharge and setCharge
     * both use it.
     */
    private static final String STATIC_TAG = "static_charge";
    /**
     * Upper bound of the charge, which setCharge enforces; the tooltip prints the stored value
     * directly as a percentage.
     */
    private static final int MAX_CHARGE = 100;

    /**
     * Level 1 gives 5 per hit, level 2 gives 10 and level 3 gives 15. Any other level gives five
     * per level with a floor of 5, so level 4 gives 20 and level 0 gives 5. At level 1 a full bar
     * takes 20 hits; at level 3 it takes 7 hits, because 7 × 15 = 105 is clamped to 100.
     */
    public static int getChargePerHit(int level) {
        return switch (level) {
            case 3 -> 15;
            case 2 -> 10;
            case 1 -> 5;
            default -> Math.max(5, level * 5);
        };
    }

    public static int getStaticLevel(ItemStack stack, Player player) {
        if (stack.isEmpty() || player == null) return 0;
        // Looks up the enchantment's holder through the player's registry access, because the item
        // level is read per holder. A missing registry or entry falls back to 0 through the
        // Optional chain, and every caller treats 0 as not enchanted.
        return player.level().registryAccess().registry(Registries.ENCHANTMENT)
                .flatMap(reg -> reg.getHolder(EryndorrpCoreModEnchantments.STATIC))
                .map(holder -> stack.getEnchantmentLevel(holder))
                .orElse(0);
    }

    /**
     * Returns 0 when the stack has no custom data or no charge key, so a newly enchanted item
     * starts with an empty bar.
     */
    public static int getCharge(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null && customData.contains(STATIC_TAG)) {
            return customData.copyTag().getInt(STATIC_TAG);
        }
        return 0;
    }

    public static void setCharge(ItemStack stack, int charge) {
        // Clamps before writing, so 120 becomes 100 and -5 becomes 0.
        int clamped = Math.max(0, Math.min(MAX_CHARGE, charge));
        // Updates the charge key in the stack's custom-data component and writes the result back
        // onto the stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt(STATIC_TAG, clamped);
        });
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        Player player = event.getEntity();
        // getStaticLevel needs a player for registry access, so no line is added when the tooltip
        // has no player.
        if (player == null) return;
        int level = getStaticLevel(stack, player);
        if (level > 0) {
            int charge = getCharge(stack);
            int totalBars = 10;
            // Rounds to the nearest of 10 segments. Charge 45 gives 4.5, which rounds to 5 filled
            // segments; charge 4 gives 0.4, which rounds to 0.
            int filledBars = (int) Math.round((charge / (double) MAX_CHARGE) * totalBars);
            StringBuilder bar = new StringBuilder("§8[");
            for (int i = 0; i < totalBars; i++) {
                if (i < filledBars) {
                    // Filled segments switch to a different color code only at exactly full
                    // charge, so a full bar looks distinct from a partial one.
                    bar.append(charge == MAX_CHARGE ? "§b|" : "§3|");
                } else {
                    bar.append("§7|");
                }
            }
            bar.append("§8]");

            // At full charge the line shows 100% and a ready marker, because the next qualifying
            // hit releases the chain.
            if (charge >= MAX_CHARGE) {
                event.getToolTip().add(Component.literal("§b⚡ Charge Statique : §a100% §f" + bar + " §e(Prêt !)"));
            } else {
                event.getToolTip().add(Component.literal("§b⚡ Charge Statique : §f" + charge + "% §8" + bar));
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        // Only server-side player attackers count; damage from mobs, or with no causing entity, is
        // ignored.
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            // The player must be the direct attacker. This excludes projectiles and also the
            // chain's own damage, whose direct entity is null. Without this check, each hurt call
            // in the chain would re-enter this handler and add charge.
            if (event.getSource().getDirectEntity() != player) return;

            ItemStack weapon = player.getMainHandItem();
            int level = getStaticLevel(weapon, player);
            if (level <= 0) return;

            int currentCharge = getCharge(weapon);
            LivingEntity initialTarget = event.getEntity();

            // Release happens on the hit after the bar fills, not on the hit that fills it. The
            // charge is reset to 0 before the chain runs, and the chain's damage comes on top of
            // this hit.
            if (currentCharge >= MAX_CHARGE) {
                setCharge(weapon, 0);
                triggerStaticChain(player, weapon, initialTarget, level);
            } else {
                int chargeGain = getChargePerHit(level);
                // Clamped here so the full-charge check below sees exactly 100; for example 95 +
                // 10 = 105 becomes 100.
                int newCharge = Math.min(MAX_CHARGE, currentCharge + chargeGain);
                setCharge(weapon, newCharge);

                // Sounds and sparks play only on the hit that reaches full charge, because the
                // next hit takes the release branch instead.
                if (newCharge >= MAX_CHARGE) {
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 2.0F, 1.8F);
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5F, 2.0F);
                    player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 16, 0.3, 0.5, 0.3, 0.08);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Cancels any incoming damage whose causing entity is a living entity under paralysis, so
        // a paralysed creature deals no damage by any means it causes.
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            if (attacker.hasEffect(EryndorrpCoreModMobEffects.PARALYSIS)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        LivingEntity entity = event.getEntity();
        // Keeps horizontal momentum but zeroes the vertical velocity set by the jump, so paralysed
        // entities cannot leave the ground by jumping.
        if (entity.hasEffect(EryndorrpCoreModMobEffects.PARALYSIS)) {
            Vec3 vel = entity.getDeltaMovement();
            entity.setDeltaMovement(vel.x, 0.0, vel.z);
        }
    }

    /**
     * Damages the struck entity, then hops to as many as maxBounces - 1 further entities, each
     * time picking the nearest valid one within 8 blocks of the previous target. Level 1 reaches
     * up to 4 targets for 6 damage each; level 3 reaches up to 8 targets for 10 each.
     */
    private static void triggerStaticChain(ServerPlayer player, ItemStack weapon, LivingEntity initialTarget, int level) {
        ServerLevel levelObj = player.serverLevel();
        
        // Portée 8 blocs, Bonus Dégâts 4 + 2 par niveau
        int maxBounces = 2 + (level * 2);
        float bonusDamage = 4.0F + (level * 2.0F); // Niveau 1 : 6.0 | Niveau 2 : 8.0 | Niveau 3 : 10.0
        double bounceRange = 8.0;
        
        List<LivingEntity> hitEntities = new ArrayList<>();
        // The initial target is listed first so the search never bounces back onto it, and it
        // counts toward the repair total.
        hitEntities.add(initialTarget);


        // EXÉCUTION DE LA 1RE FRAPPE (Le coup initial du joueur)
        spawnGuardianBeam(levelObj, player.getEyePosition(), initialTarget.getBoundingBox().getCenter());
        // Clears the invulnerability window left by the player's hit that just landed; otherwise
        // the bonus hurt call would be ignored or reduced. Later targets were not just hit, so
        // their window is not reset.
        initialTarget.invulnerableTime = 0;
        // Magic damage with the player as cause and no direct entity, so the player gets the
        // credit but onLivingDamage does not count it as a new melee hit.
        initialTarget.hurt(levelObj.damageSources().indirectMagic(null, player), bonusDamage);
        applyStaticDebuffs(levelObj, initialTarget, level);
        
        // Son original du Guardien 
        levelObj.playSound(null, initialTarget.getX(), initialTarget.getY(), initialTarget.getZ(), 
                SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 1.2F, 1.3F);
        levelObj.playSound(null, initialTarget.getX(), initialTarget.getY(), initialTarget.getZ(), 
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.4F, 2.0F);

        // PROPAGATION (Rebond en chaîne vers les autres cibles)
        LivingEntity currentSource = initialTarget;
        
        // Runs maxBounces - 1 times because the initial target already used one hit; the loop
        // stops early when no candidate is left.
        for (int i = 0; i < maxBounces - 1; i++) {
            // Held in a local that is never reassigned, because the filter and comparator lambdas
            // below can only capture effectively final variables.
            LivingEntity sourceForBounce = currentSource;
            Vec3 currentPos = sourceForBounce.getBoundingBox().getCenter();
            // A cube reaching 8 blocks each way narrows the entity query. The filter then keeps
            // only entities within a sphere of radius 8 (squared distance of 64 or less), which
            // drops corner entities up to about 13.9 blocks away.
            AABB searchBox = new AABB(
                    currentPos.x - bounceRange, currentPos.y - bounceRange, currentPos.z - bounceRange,
                    currentPos.x + bounceRange, currentPos.y + bounceRange, currentPos.z + bounceRange
            );

            // Candidates must be alive, not the player, not already hit and not allied to the
            // player. The one nearest the current source wins, and null ends the chain.
            LivingEntity nextTarget = levelObj.getEntitiesOfClass(LivingEntity.class, searchBox, e -> 
                    e.isAlive() && e != player && !hitEntities.contains(e) && !e.isAlliedTo(player) && e.distanceToSqr(sourceForBounce) <= (bounceRange * bounceRange)
            ).stream()
             .min(Comparator.comparingDouble(e -> e.distanceToSqr(sourceForBounce)))
             .orElse(null);

            if (nextTarget == null) break;

            // Faisceau visuel entre la cible frappée et la victime suivante
            spawnGuardianBeam(levelObj, sourceForBounce.getBoundingBox().getCenter(), nextTarget.getBoundingBox().getCenter());

            nextTarget.hurt(levelObj.damageSources().indirectMagic(null, player), bonusDamage);
            applyStaticDebuffs(levelObj, nextTarget, level);
            
            levelObj.playSound(null, nextTarget.getX(), nextTarget.getY(), nextTarget.getZ(), 
                    SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 0.8F, 1.6F);

            // Added to the list before the next pass so the next search excludes it. It also
            // becomes the source, so each hop starts from the last victim.
            hitEntities.add(nextTarget);
            currentSource = nextTarget; // La cible actuelle devient la nouvelle source d'effet pour le rebond suivant
        }

        // RÉPARATION DE L'ARME selon le nombre de cibles touchées
        if (weapon.isDamageableItem() && weapon.getDamageValue() > 0) {
            // Repairs 2 × level durability per target, counting the initial target. For example, 4
            // targets at level 1 repair 8 points and 8 targets at level 3 repair 48, and damage
            // never goes below zero.
            int targetsHit = hitEntities.size();
            int repairPerTarget = 2 * level;
            int totalRepair = targetsHit * repairPerTarget;
            
            int currentDamage = weapon.getDamageValue();
            weapon.setDamageValue(Math.max(0, currentDamage - totalRepair));
        }
    }

    private static void applyStaticDebuffs(ServerLevel levelObj, LivingEntity target, int level) {
        // Level 1 adds nothing. Level 2 adds Slowness at amplifier 1 for 60 ticks, and level 3 and
        // above add paralysis for 50 ticks. In both cases the flags hide particles but keep the
        // effect icon.
        if (level == 2) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, false, true));
        } else if (level >= 3) {
            // onIncomingDamage and onLivingJump react to paralysis, so only level 3 and higher
            // chains stop targets from dealing damage and jumping.
            target.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.PARALYSIS, 50, 0, false, false, true));
        }
    }

    /**
     * Draws a line of particles from start to end, about 0.25 blocks apart; distances of 0.01 or
     * less draw nothing.
     */
    public static void spawnGuardianBeam(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 direction = end.subtract(start);
        double distance = direction.length();
        if (distance <= 0.01) return;

        double stepSize = 0.25;
        // steps is the truncated number of 0.25-block segments, and stepVec divides the whole
        // vector by it, so the last point lands on end. For example, distance 2.0 gives 8 steps
        // and 9 points, from i = 0 to 8.
        int steps = (int) (distance / stepSize);
        Vec3 stepVec = direction.scale(1.0 / steps);

        Vec3 current = start;
        for (int i = 0; i <= steps; i++) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, current.x, current.y, current.z, 1, 0.01, 0.01, 0.01, 0.01);
            level.sendParticles(ParticleTypes.GLOW, current.x, current.y, current.z, 1, 0.01, 0.01, 0.01, 0.0);
            // The nautilus particle appears only on even points, so 9 points get 5 of them.
            if (i % 2 == 0) {
                level.sendParticles(ParticleTypes.NAUTILUS, current.x, current.y, current.z, 1, 0.04, 0.04, 0.04, 0.02);
            }
            current = current.add(stepVec);
        }
        level.sendParticles(ParticleTypes.SONIC_BOOM, end.x, end.y, end.z, 1, 0.0, 0.0, 0.0, 0.0);
    }
}
