// Stand-in for NeoForge's MobEffectEvent (plain in-memory version for running the mod without the game).
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class MobEffectEvent extends LivingEvent {
    @Nullable protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, @Nullable MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    @Nullable public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Posted before an effect is removed; cancelling keeps it. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        private final Holder<MobEffect> effect;

        public Remove(LivingEntity entity, Holder<MobEffect> effect, @Nullable MobEffectInstance instance) {
            super(entity, instance);
            this.effect = effect;
        }

        public Remove(LivingEntity entity, MobEffectInstance instance) {
            this(entity, instance.getEffect(), instance);
        }

        public Holder<MobEffect> getEffect() { return effect; }
    }

    /** Posted to ask whether an effect may be applied. */
    public static class Applicable extends MobEffectEvent {
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance instance) {
            super(entity, instance);
        }

        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }
        /**
         * DEFAULT counts as applicable here with no further check; NeoForge's version asks the
         * entity's canBeAffected for DEFAULT, and only APPLY skips that check.
         */
        public boolean getApplicationResult() { return result != Result.DO_NOT_APPLY; }

        public enum Result {
            APPLY,
            DEFAULT,
            DO_NOT_APPLY
        }
    }

    /** Posted when an effect is added or merged into an existing one. */
    public static class Added extends MobEffectEvent {
        @Nullable private final MobEffectInstance oldEffectInstance;
        @Nullable private final Entity source;

        public Added(LivingEntity entity, @Nullable MobEffectInstance oldInstance, MobEffectInstance newInstance, @Nullable Entity source) {
            super(entity, newInstance);
            this.oldEffectInstance = oldInstance;
            this.source = source;
        }

        @Nullable public MobEffectInstance getOldEffectInstance() { return oldEffectInstance; }
        @Nullable public Entity getEffectSource() { return source; }
    }

    /** Posted when an effect runs out; cancelling keeps it. */
    public static class Expired extends MobEffectEvent implements ICancellableEvent {
        public Expired(LivingEntity entity, MobEffectInstance instance) {
            super(entity, instance);
        }
    }
}
