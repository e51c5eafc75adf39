/*
 * Binds three particle types to their sprite-based providers when the particle provider event
 * fires: blood rain and the two boom-boom effects.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.client.particle.BloodRainParticle;
import fr.belretix.eryndorrpcore.client.particle.BoomBoomParticle;
import fr.belretix.eryndorrpcore.client.particle.BoomBoomSparkParticle;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModParticleTypes;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public final class BloodRainParticleRegistration {
    /**
     * Holds only a static handler, so no instances are made.
     */
    private BloodRainParticleRegistration() {
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet gives each provider the sprite set loaded for its particle type.
        event.registerSpriteSet(EryndorrpCoreModParticleTypes.BLOOD_RAIN.get(), BloodRainParticle.Provider::new);
        event.registerSpriteSet(EryndorrpCoreModParticleTypes.BOOM_BOOM_EXPLOSION.get(), BoomBoomParticle.Provider::new);
        event.registerSpriteSet(EryndorrpCoreModParticleTypes.BOOM_BOOM_SPARK.get(), BoomBoomSparkParticle.Provider::new);
    }
}
