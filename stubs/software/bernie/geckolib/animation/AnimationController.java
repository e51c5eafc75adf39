// Stand-in for GeckoLib's AnimationController (runs its handler to pick an animation; draws nothing).
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;
    private PlayState lastState = PlayState.STOP;

    public AnimationController(T animatable, AnimationStateHandler<T> handler) {
        this(animatable, "base_controller", 0, handler);
    }

    public AnimationController(T animatable, String name, AnimationStateHandler<T> handler) {
        this(animatable, name, 0, handler);
    }

    public AnimationController(T animatable, int transitionTicks, AnimationStateHandler<T> handler) {
        this(animatable, "base_controller", transitionTicks, handler);
    }

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTicks;
        this.stateHandler = handler;
    }

    public String getName() { return name; }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    /**
     * Returns nothing here, whereas GeckoLib returns whether the name was registered as
     * triggerable.
     */
    public void tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim != null) triggeredAnimation = anim;
    }

    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    /**
     * A triggered animation stays in front here until stop(), and the handler still runs on each
     * process call; GeckoLib plays it in place of the handler until it ends, then clears it.
     */
    public RawAnimation getCurrentRawAnimation() {
        return triggeredAnimation != null ? triggeredAnimation : currentAnimation;
    }

    public void forceAnimationReset() {
        currentAnimation = null;
    }

    public void stop() {
        currentAnimation = null;
        triggeredAnimation = null;
        lastState = PlayState.STOP;
    }

    /** Runs the handler once with the given state, as the renderer would each frame. */
    public PlayState process(AnimationState<T> state) {
        state.withController(this);
        lastState = stateHandler.handle(state);
        if (lastState == PlayState.STOP) currentAnimation = null;
        return lastState;
    }

    public PlayState getLastPlayState() { return lastState; }
}
