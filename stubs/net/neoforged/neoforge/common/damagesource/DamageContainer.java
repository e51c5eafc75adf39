// Stand-in for NeoForge's DamageContainer (plain in-memory version for running the mod without the game).
// Carries one hit through the damage events: original and current damage, reductions, invulnerability ticks.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

/**
 * Only the damage and invulnerability ticks can be changed; blockedDamage and shieldDamage have no
 * setter here and stay 0, while NeoForge fills them when a shield blocks the hit.
 */
public class DamageContainer {
    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private float blockedDamage;
    private float shieldDamage;
    private int invulnerabilityTicks = 20;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }
    public float getOriginalDamage() { return originalDamage; }
    public float getNewDamage() { return newDamage; }
    public void setNewDamage(float damage) { this.newDamage = damage; }
    public float getBlockedDamage() { return blockedDamage; }
    public float getShieldDamage() { return shieldDamage; }
    public int getPostAttackInvulnerabilityTicks() { return invulnerabilityTicks; }
    public void setPostAttackInvulnerabilityTicks(int ticks) { this.invulnerabilityTicks = ticks; }
    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0.0F); }
    public void setReduction(Reduction type, float amount) { reductions.put(type, Math.max(0.0F, amount)); }

    public enum Reduction {
        ARMOR,
        ENCHANTMENTS,
        MOB_EFFECTS,
        ABSORPTION
    }
}
