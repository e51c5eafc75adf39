// Stand-in for Minecraft's ModelLayers: the layer ids the mod names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only six of the game's many layer ids.
 */
public class ModelLayers {
    public static final ModelLayerLocation CHICKEN = main("chicken");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation HORSE = main("horse");
    public static final ModelLayerLocation ZOMBIE = main("zombie");
    public static final ModelLayerLocation WIND_CHARGE = main("wind_charge");

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }
}
