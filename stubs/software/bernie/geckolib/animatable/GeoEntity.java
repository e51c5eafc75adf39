// Stand-in for GeckoLib's GeoEntity (an entity with GeckoLib animations; plain version).
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        // A non-entity gives 0 here; GeckoLib casts and would throw.
        return entity instanceof Entity e ? e.tickCount : 0;
    }
}
