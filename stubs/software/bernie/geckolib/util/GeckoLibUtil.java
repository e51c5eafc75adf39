// Stand-in for GeckoLib's GeckoLibUtil (instance cache factory; plain version).
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {}

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }

    /**
     * singletonObject is ignored; GeckoLib uses it to choose a singleton or a per-instance cache.
     */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable, boolean singletonObject) {
        return new AnimatableInstanceCache(animatable);
    }
}
