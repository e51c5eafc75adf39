/*
 * Registers three simple particle types (blood rain, explosion and spark) in a deferred particle
 * register for the "eryndorrp_core" namespace.
 */
package fr.belretix.eryndorrpcore.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class EryndorrpCoreModParticleTypes {
    public static final DeferredRegister<ParticleType<?>> REGISTRY =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "eryndorrp_core");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLOOD_RAIN =
            REGISTRY.register("blood_rain", BloodRainSimpleParticleType::new);
    /**
     * Explosion passes true to the constructor, while blood rain and spark pass false; in vanilla
     * this flag lets a particle override the client's particle distance limiter.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BOOM_BOOM_EXPLOSION =
            REGISTRY.register("boom_boom_explosion", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BOOM_BOOM_SPARK =
            REGISTRY.register("boom_boom_spark", () -> new SimpleParticleType(false));

    private EryndorrpCoreModParticleTypes() {
    }

    /**
     * Private subclass that only fixes the flag to false, so blood rain gets its own class while
     * behaving like the spark type.
     */
    private static final class BloodRainSimpleParticleType extends SimpleParticleType {
        private BloodRainSimpleParticleType() {
            super(false);
        }
    }
}
