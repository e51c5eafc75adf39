/*
 * Renders vampire horses on the client through GeckoLib with VampireHorseModel's fixed resources.
 */
package fr.belretix.eryndorrpcore.client.renderer;

import fr.belretix.eryndorrpcore.client.model.VampireHorseModel;
import fr.belretix.eryndorrpcore.entity.VampireHorseEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@OnlyIn(Dist.CLIENT)
public class VampireHorseRenderer extends GeoEntityRenderer<VampireHorseEntity> {

    public VampireHorseRenderer(EntityRendererProvider.Context context) {
        super(context, new VampireHorseModel());
        // Ground shadow radius in blocks, overriding the value set by the superclass constructor.
        this.shadowRadius = 1.2F;
    }
}
