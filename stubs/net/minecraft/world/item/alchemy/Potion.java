// Stand-in for Minecraft's Potion (plain in-memory version for running the mod without the game).
package net.minecraft.world.item.alchemy;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    @Nullable
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this(null, effects);
    }

    public Potion(@Nullable String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public static String getName(java.util.Optional<net.minecraft.core.Holder<Potion>> potion, String prefix) {
        return prefix + potion.map(h -> h.value().name).orElse("empty");
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    /**
     * This always gives false here, unlike Minecraft, which gives true when any effect is
     * instantaneous.
     */
    public boolean hasInstantEffects() {
        return false;
    }

    @Override
    public String toString() {
        return "Potion{" + name + "}";
    }
}
