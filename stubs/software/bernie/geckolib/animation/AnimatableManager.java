// Stand-in for GeckoLib's AnimatableManager (holds an animatable's controllers by name; plain version).
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> c : registrar.controllers.values()) {
            controllers.put(c.getName(), (AnimationController<T>) c);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    /**
     * A null controllerName matches no controller here, so nothing is triggered; GeckoLib instead
     * tries each controller in turn until one accepts the animation.
     */
    public void tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<T> c = controllers.get(controllerName);
        if (c != null) c.tryTriggerAnimation(animName);
    }

    /** Collects the controllers an animatable declares in registerControllers. */
    public static final class ControllerRegistrar {
        private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) this.controllers.put(c.getName(), c);
            return this;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            this.controllers.put(controller.getName(), controller);
            return this;
        }

        public ControllerRegistrar remove(String name) {
            this.controllers.remove(name);
            return this;
        }

        public Collection<AnimationController<?>> controllers() {
            return controllers.values();
        }
    }
}
