/*
 * Registers VampireHorseRenderer as the renderer for the vampire horse entity type when the
 * client's renderer registration event is passed to registerRenderers.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.client.renderer.VampireHorseRenderer;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEntities;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class VampireHorseClientEvents {

	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(EryndorrpCoreModEntities.VAMPIRE_HORSE.get(), VampireHorseRenderer::new);
	}
}
