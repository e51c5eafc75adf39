/*
 * Defines a GeckoLib-animated mob. createAttributes supplies its health and speed for the
 * attribute registration in VampireHorseEvents. registerControllers sets up one controller that
 * switches between two looping animations, and the per-instance cache returned by
 * getAnimatableInstanceCache holds GeckoLib's animation state for this entity.
 */
package fr.belretix.eryndorrpcore.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The vampire horse: a creature animated by GeckoLib, idle when still and walking when moving.
 */
public class VampireHorseEntity extends PathfinderMob implements GeoEntity {
	/**
	 * Both animations loop until the controller switches to the other one.
	 */
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.vampire_horse.idle");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.vampire_horse.walk");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public VampireHorseEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// 30 health is 15 hearts; VampireHorseEvents builds this builder and registers the result
		// for the entity type.
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 30.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.25D);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The "movement" controller blends over 5 ticks when switching. It plays WALK while the
		// entity moves and IDLE otherwise, and setAndContinue keeps the chosen animation running.
		controllers.add(new AnimationController<>(this, "movement", 5,
				state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
