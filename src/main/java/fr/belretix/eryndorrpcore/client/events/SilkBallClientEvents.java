/*
 * When the entity renderer registration event calls registerRenderers, pairs the silk ball
 * projectile entity type with its renderer; the class holds no state.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.client.renderer.SilkBallProjectileRenderer;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEntities;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class SilkBallClientEvents {

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(EryndorrpCoreModEntities.SILK_BALL_PROJECTILE.get(), SilkBallProjectileRenderer::new);
    }
}
