// Stand-in for Minecraft's Mob (plain in-memory version for running the mod without the game).
// No AI goals: a mob keeps its flags and a do-nothing navigation.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    protected PathNavigation navigation;
    private boolean noAi;
    private boolean persistenceRequired;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Unlike Minecraft, which gets the navigation from the overridable
        // createNavigation(level), this stub always builds a plain PathNavigation, so a subclass
        // cannot supply its own navigation type.
        this.navigation = new PathNavigation(this, level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    public PathNavigation getNavigation() { return navigation; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public LivingEntity getTarget() { return target; }
    /** NeoForge: the change is posted as LivingChangeTargetEvent; a cancelled one keeps the old target. */
    public void setTarget(LivingEntity target) {
        if (!NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target)).isCanceled()) this.target = target;
    }
    public boolean removeWhenFarAway(double distance) { return true; }

    @Override
    public void setYBodyRot(float rot) { super.setYBodyRot(rot); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
