// Stand-in for Minecraft's DamageSources (plain in-memory version for running the mod without the game).
// One shared source per plain type; sources with entities are made on each call.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    private final Map<ResourceKey<DamageType>, Holder<DamageType>> types = new HashMap<>();
    private final Map<ResourceKey<DamageType>, DamageSource> plain = new HashMap<>();

    /**
     * The registry access is ignored, unlike the game, which looks every damage type up in the
     * registry it is given; here types are built on demand by holder.
     */
    public DamageSources(RegistryAccess registryAccess) {
    }

    /** The vanilla damage-type tags the game's data holds for these keys (is_fire, is_explosion). */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.IS_FIRE, Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA, DamageTypes.HOT_FLOOR,
                    DamageTypes.FIREBALL, DamageTypes.UNATTRIBUTED_FIREBALL),
            DamageTypeTags.IS_EXPLOSION, Set.of(DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION, DamageTypes.FIREWORKS,
                    DamageTypes.BAD_RESPAWN_POINT));

    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return types.computeIfAbsent(key, k -> {
            Holder.Reference<DamageType> ref = Holder.Reference.createStandAlone(null, k);
            // Every type gets its key's path as message id and 0.1 exhaustion, whereas the game
            // reads both from damage type data with camel-cased ids such as inFire, so death
            // message keys differ.
            ref.bindValue(new DamageType(k.location().getPath(), 0.1F));
            // Only is_fire and is_explosion are attached, so is(TagKey) is false for every other
            // damage type tag the game's data fills.
            TAGS.forEach((tag, keys) -> {
                if (keys.contains(k)) ref.addTag(tag);
            });
            return ref;
        });
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return plain.computeIfAbsent(key, k -> new DamageSource(holder(k), k, null, null, null));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(key), key, entity, entity, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(key), key, direct, causing, null);
    }

    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource inWall() { return source(DamageTypes.IN_WALL); }
    public DamageSource cramming() { return source(DamageTypes.CRAMMING); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource cactus() { return source(DamageTypes.CACTUS); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource flyIntoWall() { return source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource dragonBreath() { return source(DamageTypes.DRAGON_BREATH); }
    public DamageSource dryOut() { return source(DamageTypes.DRY_OUT); }
    public DamageSource sweetBerryBush() { return source(DamageTypes.SWEET_BERRY_BUSH); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource stalagmite() { return source(DamageTypes.STALAGMITE); }
    public DamageSource outOfBorder() { return source(DamageTypes.OUTSIDE_BORDER); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource fallingBlock(Entity entity) { return source(DamageTypes.FALLING_BLOCK, entity); }
    public DamageSource anvil(Entity entity) { return source(DamageTypes.FALLING_ANVIL, entity); }
    public DamageSource sting(LivingEntity entity) { return source(DamageTypes.STING, entity); }
    public DamageSource mobAttack(@Nullable LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource noAggroMobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK_NO_AGGRO, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource thrown(Entity projectile, @Nullable Entity thrower) { return source(DamageTypes.THROWN, projectile, thrower); }
    public DamageSource windCharge(Entity projectile, @Nullable LivingEntity owner) { return source(DamageTypes.WIND_CHARGE, projectile, owner); }
    public DamageSource indirectMagic(@Nullable Entity direct, @Nullable Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource thorns(Entity entity) { return source(DamageTypes.THORNS, entity); }
    public DamageSource sonicBoom(Entity entity) { return source(DamageTypes.SONIC_BOOM, entity); }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource badRespawnPointExplosion(Vec3 pos) {
        return new DamageSource(holder(DamageTypes.BAD_RESPAWN_POINT), DamageTypes.BAD_RESPAWN_POINT, null, null, pos);
    }
}
