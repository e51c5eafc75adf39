// Stand-in for NeoForge's LivingIncomingDamageEvent (plain in-memory version for running the mod without the game).
// Posted first in LivingEntity.hurt; cancelling means no damage at all.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageContainer container) {
        super(entity);
        this.container = container;
    }

    public DamageContainer getContainer() { return container; }
    public DamageSource getSource() { return container.getSource(); }
    public float getAmount() { return container.getNewDamage(); }
    public float getOriginalAmount() { return container.getOriginalDamage(); }
    public void setAmount(float amount) { container.setNewDamage(amount); }
    public void setInvulnerabilityTicks(int ticks) { container.setPostAttackInvulnerabilityTicks(ticks); }
}
