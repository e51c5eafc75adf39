/*
 * Declares the mod's status effects in one deferred register under the "eryndorrp_core" namespace,
 * each exposed as a static holder that resolves once the register has run. Silk slow and paralysis
 * go through helper methods that first alias their former "eryndorrp_armory" ids to the new ones,
 * so saved data using the old ids maps onto these effects.
 */
package fr.belretix.eryndorrpcore.init;

import fr.belretix.eryndorrpcore.effect.AdrenalineBuffMobEffect;
import fr.belretix.eryndorrpcore.effect.BleedingMobEffect;
import fr.belretix.eryndorrpcore.effect.BloodSoakedMobEffect;
import fr.belretix.eryndorrpcore.effect.ForcedRestDebuffMobEffect;
import fr.belretix.eryndorrpcore.effect.HemostaticBuffMobEffect;
import fr.belretix.eryndorrpcore.effect.HemostaticDebuffMobEffect;
import fr.belretix.eryndorrpcore.effect.HerbalResistanceMobEffect;
import fr.belretix.eryndorrpcore.effect.ParalysisEffect;
import fr.belretix.eryndorrpcore.effect.SilkSlowEffect;
import fr.belretix.eryndorrpcore.effect.StingMobEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@SuppressWarnings("unused")
public final class EryndorrpCoreModMobEffects {
    /**
     * Must stay the first static field: the holder fields below, including the two helper calls,
     * use it during class initialisation and would hit a null register if it were declared after
     * them.
     */
    public static final DeferredRegister<MobEffect> REGISTRY =
            DeferredRegister.create(Registries.MOB_EFFECT, "eryndorrp_core");

    /**
     * Holders typed MobEffect,MobEffect expose only the base type; get() is valid only after the
     * register has fired.
     */
    public static final DeferredHolder<MobEffect,MobEffect> STING =
            REGISTRY.register("sting", StingMobEffect::new);
    public static final DeferredHolder<MobEffect,MobEffect> BLEEDING =
            REGISTRY.register("bleeding", BleedingMobEffect::new);
    public static final DeferredHolder<MobEffect,MobEffect> BLOOD_SOAKED =
        REGISTRY.register("blood_soaked", BloodSoakedMobEffect::new);
    public static final DeferredHolder<MobEffect,MobEffect> HEMOSTATIC_BUFF =
        REGISTRY.register("hemostatic_buff", HemostaticBuffMobEffect::new);
    public static final DeferredHolder<MobEffect,MobEffect> HEMOSTATIC_DEBUFF =
        REGISTRY.register("hemostatic_debuff", HemostaticDebuffMobEffect::new);
    public static final DeferredHolder<MobEffect,MobEffect> ADRENALINE_BUFF =
        REGISTRY.register("adrenaline_buff", AdrenalineBuffMobEffect::new);
    public static final DeferredHolder<MobEffect,MobEffect> FORCED_REST_DEBUFF =
        REGISTRY.register("forced_rest_debuff", ForcedRestDebuffMobEffect::new);
    public static final DeferredHolder<MobEffect,MobEffect> HERBAL_RESISTANCE =
        REGISTRY.register("herbal_resistance", HerbalResistanceMobEffect::new);
    /**
     * Typed to the concrete SilkSlowEffect, so callers reach its own members through get() without
     * a cast; PARALYSIS below is typed the same way.
     */
    public static final DeferredHolder<MobEffect, SilkSlowEffect> SILK_SLOW =
            registerSilkSlow();
    public static final DeferredHolder<MobEffect, ParalysisEffect> PARALYSIS =
            registerParalysis();

    private EryndorrpCoreModMobEffects() {
    }

    // Maps the old eryndorrp_armory id onto this mod's effect
    private static DeferredHolder<MobEffect, SilkSlowEffect> registerSilkSlow() {
        // The alias is added before the entry is registered, so the old id points at
        // "eryndorrp_core:silk_slow" from the moment that entry exists.
        REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_armory", "silk_slow"),
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "silk_slow"));
        return REGISTRY.register("silk_slow", SilkSlowEffect::new);
    }

    // Maps the old eryndorrp_armory id onto this mod's effect
    private static DeferredHolder<MobEffect, ParalysisEffect> registerParalysis() {
        REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_armory", "paralysis"),
                ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "paralysis"));
        return REGISTRY.register("paralysis", ParalysisEffect::new);
    }

}
