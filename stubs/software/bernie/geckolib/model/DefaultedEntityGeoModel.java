// Stand-in for GeckoLib's DefaultedEntityGeoModel (entity resources under geo/entity, textures/entity, animations/entity).
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    private final boolean turnsHead;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        this(assetSubpath, false);
    }

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, boolean turnsHead) {
        super(assetSubpath);
        this.turnsHead = turnsHead;
    }

    /**
     * turnsHead is only stored here; GeckoLib uses it to turn the model's head bone toward where
     * the entity looks.
     */
    public boolean turnsHead() { return turnsHead; }

    @Override
    protected String subtype() {
        return "entity";
    }
}
