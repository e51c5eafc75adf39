// Stand-in for Minecraft's DamageSource (plain in-memory version for running the mod without the game).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final ResourceKey<DamageType> key;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 pos) {
        this(type, type.unwrapKey().orElse(null), directEntity, causingEntity, pos);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 pos) {
        this(type, null, null, pos);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** Stand-in constructor: a damage source that knows its type key without a registry. */
    public DamageSource(Holder<DamageType> type, @Nullable ResourceKey<DamageType> key, @Nullable Entity directEntity,
                        @Nullable Entity causingEntity, @Nullable Vec3 pos) {
        this.type = type;
        this.key = key;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = pos;
    }

    public boolean isDirect() { return causingEntity == directEntity; }
    @Nullable public Entity getDirectEntity() { return directEntity; }
    @Nullable public Entity getEntity() { return causingEntity; }

    @Nullable
    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.position() : null;
    }

    @Nullable public Vec3 sourcePositionRaw() { return damageSourcePosition; }

    public String getMsgId() { return type.value().msgId(); }
    public float getFoodExhaustion() { return type.value().exhaustion(); }

    public boolean is(ResourceKey<DamageType> key) {
        // The game's DamageSource asks only its holder, while the extra stored key here also
        // matches when the holder is bound to another key or to none.
        return key.equals(this.key) || type.is(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag);
    }

    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player p && p.getAbilities().instabuild;
    }

    public boolean isBypassArmor() { return key != null && DamageTypes.BYPASSES_ARMOR.contains(key); }
    public boolean isBypassResistance() { return key != null && DamageTypes.BYPASSES_RESISTANCE.contains(key); }
    public boolean isBypassInvulnerability() { return key != null && DamageTypes.BYPASSES_INVULNERABILITY.contains(key); }

    public net.minecraft.network.chat.Component getLocalizedDeathMessage(net.minecraft.world.entity.LivingEntity killed) {
        // Differs from the game, which uses the plain key when an entity is involved and picks
        // .player only from the victim's kill credit when no entity is given, while this stub adds
        // .player whenever an entity is involved.
        String base = "death.attack." + getMsgId();
        if (causingEntity == null && directEntity == null) {
            return net.minecraft.network.chat.Component.translatable(base, killed.getDisplayName());
        }
        Entity e = causingEntity == null ? directEntity : causingEntity;
        return net.minecraft.network.chat.Component.translatable(base + ".player", killed.getDisplayName(), e.getDisplayName());
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
