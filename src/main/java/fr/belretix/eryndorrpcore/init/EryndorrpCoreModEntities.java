/*
 * Declares the mod's entity types in a NeoForge deferred register under "eryndorrp_core", each
 * built lazily when the entity type registry event fires. The silk ball entry also maps an id from
 * the "eryndorrp_armory" namespace onto its own id. That alias is added before registering.
 */
package fr.belretix.eryndorrpcore.init;

import fr.belretix.eryndorrpcore.entity.CarrySeatEntity;
import fr.belretix.eryndorrpcore.entity.SilkBallProjectileEntity;
import fr.belretix.eryndorrpcore.entity.VampireHorseEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EryndorrpCoreModEntities {
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(Registries.ENTITY_TYPE, "eryndorrp_core");

	/**
	 * Hitbox is 1.4 blocks wide and 1.6 tall. Tracking range 10 is in chunks, so clients within
	 * about 160 blocks receive this entity.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<VampireHorseEntity>> VAMPIRE_HORSE = REGISTRY.register("vampire_horse",
			() -> EntityType.Builder.of(VampireHorseEntity::new, MobCategory.CREATURE)
					.sized(1.4f, 1.6f)
					.clientTrackingRange(10)
					.build("vampire_horse"));
	/**
	 * Zero size gives the seat no hitbox to collide with. updateInterval(1) syncs its position
	 * every tick, and noSave keeps it out of chunk data, so it disappears when the chunk unloads.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<CarrySeatEntity>> CARRY_SEAT = REGISTRY.register("carry_seat",
			() -> EntityType.Builder.<CarrySeatEntity>of(CarrySeatEntity::new, MobCategory.MISC)
					.sized(0.0f, 0.0f)
					.clientTrackingRange(10)
					.updateInterval(1)
					.noSave()
					.build("carry_seat"));
	/**
	 * Built through a method so the alias is added in the same static step. REGISTRY must stay
	 * declared above this field, or it would still be null when the method runs.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SilkBallProjectileEntity>> SILK_BALL_PROJECTILE = registerSilkBallProjectile();

	private static DeferredHolder<EntityType<?>, EntityType<SilkBallProjectileEntity>> registerSilkBallProjectile() {
		// The alias makes saved or referenced ids "eryndorrp_armory:silk_ball_projectile" resolve
		// to this registered type.
		REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_armory", "silk_ball_projectile"),
				ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "silk_ball_projectile"));
		return REGISTRY.register("silk_ball_projectile",
				() -> EntityType.Builder.<SilkBallProjectileEntity>of(SilkBallProjectileEntity::new, MobCategory.MISC)
						.sized(0.25f, 0.25f)
						.clientTrackingRange(4)
						.updateInterval(10)
						.build("silk_ball_projectile"));
	}
}
