// Stand-in for Minecraft's EntityModelSet: bakes a layer into an empty part tree (no model files).
package net.minecraft.client.model.geom;

public class EntityModelSet {
    /**
     * Any layer gives a new empty part; the game throws for an unknown layer.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(); }
}
