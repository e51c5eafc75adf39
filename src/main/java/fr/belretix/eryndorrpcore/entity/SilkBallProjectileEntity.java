/*
 * Thrown projectile that flies without gravity and trails gust particles on the client. On impact,
 * handled only on the server, it slows a struck living entity and tries to place a cobweb. Every
 * server-side hit, whether on a living entity, another entity or a block, ends with a burst
 * particle, a wind sound and removal of the projectile.
 */
package fr.belretix.eryndorrpcore.entity;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEntities;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class SilkBallProjectileEntity extends ThrowableItemProjectile {

	/**
	 * Type-only constructor used by the entity type factory.
	 */
	public SilkBallProjectileEntity(EntityType<? extends SilkBallProjectileEntity> entityType, Level level) {
		super(entityType, level);
	}

	/**
	 * Thrown form: the base constructor records the shooter as owner and places the projectile at
	 * the shooter.
	 */
	public SilkBallProjectileEntity(Level level, LivingEntity shooter) {
		super(EryndorrpCoreModEntities.SILK_BALL_PROJECTILE.get(), shooter, level);
	}

	@Override
	protected Item getDefaultItem() {
		return EryndorrpCoreModItems.SILK_BALL.get();
	}

	@Override
	protected double getDefaultGravity() {
		// Zero gravity keeps the flight straight along the launch direction.
		return 0.0;
	}

	@Override
	public void tick() {
		super.tick();

		// Traînée de particules de vent côté client, un tick sur deux
		if (this.level().isClientSide() && this.tickCount % 2 == 0) {
			this.level().addParticle(ParticleTypes.GUST, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
		}
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		if (!this.level().isClientSide()) {
			boolean hitRegistered = false;

			if (result.getType() == HitResult.Type.ENTITY) {
				EntityHitResult entityHit = (EntityHitResult) result;
				Entity entity = entityHit.getEntity();
				if (entity instanceof LivingEntity target) {
					// Slows the target for 200 ticks (10 seconds) at amplifier 0.
					target.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.SILK_SLOW, 200, 0));
					
					// Place une toile à la position de la cible
					BlockPos pos = target.blockPosition();
					// The web goes into the target's own cell only if that cell is empty or
					// replaceable, so solid blocks are never overwritten.
					if (this.level().getBlockState(pos).isAir() || this.level().getBlockState(pos).canBeReplaced()) {
						this.level().setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
					}
					// Set only for living targets; a hit on any other entity skips the web but
					// still gets the burst and removal below.
					hitRegistered = true;
				}
			}

			// Placement de la toile contre la face touchée
			if (!hitRegistered && result.getType() == HitResult.Type.BLOCK) {
				BlockHitResult blockHit = (BlockHitResult) result;
				// Tries the cell in front of the struck face first, so the web sits against the
				// surface the ball hit.
				BlockPos pos = blockHit.getBlockPos().relative(blockHit.getDirection());
				if (this.level().getBlockState(pos).isAir() || this.level().getBlockState(pos).canBeReplaced()) {
					this.level().setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
				} else {
					// Si la case voisine est occupée, tente la case impactée si elle est remplaçable
					BlockPos hitPos = blockHit.getBlockPos();
					// Falls back to the struck block itself only when that block is replaceable;
					// otherwise no web is placed.
					if (this.level().getBlockState(hitPos).canBeReplaced()) {
						this.level().setBlockAndUpdate(hitPos, Blocks.COBWEB.defaultBlockState());
					}
				}
			}

			// Effets serveurs d'explosion
			if (this.level() instanceof ServerLevel serverLevel) {
				// Runs after either placement attempt, on every server-side hit.
				serverLevel.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, this.getX(), this.getY(), this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
				serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WIND_CHARGE_BURST, SoundSource.NEUTRAL, 1.0F, 1.0F);
			}

			// Removing the projectile after any hit stops it from hitting again on later ticks.
			this.discard();
		}
	}
}
