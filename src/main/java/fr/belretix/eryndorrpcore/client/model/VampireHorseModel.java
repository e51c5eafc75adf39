/*
 * Supplies GeckoLib with fixed geometry, texture and animation locations for the vampire horse,
 * all under the eryndorrp_core namespace.
 */
package fr.belretix.eryndorrpcore.client.model;

import fr.belretix.eryndorrpcore.entity.VampireHorseEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VampireHorseModel extends GeoModel<VampireHorseEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "eryndorrp_core",
            "geo/vampire_horse.geo.json"
    );

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "eryndorrp_core",
            "textures/entity/vampire_horse.png"
    );

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "eryndorrp_core",
            "animations/vampire_horse.animation.json"
    );

    /**
     * Each getter ignores the entity and returns the same shared location, so every vampire horse
     * uses one model, one texture and one animation set; varying them per entity would mean
     * branching on the argument here.
     */
    @Override
    public ResourceLocation getModelResource(VampireHorseEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VampireHorseEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VampireHorseEntity entity) {
        return ANIMATION;
    }
}
