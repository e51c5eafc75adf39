// Stand-in for Minecraft's ParticleType (plain in-memory version for running the mod without the game).
// Only the type's identity and its override-limiter flag; the stand-in draws no particles.
package net.minecraft.core.particles;

/**
 * Unlike the game's class, this has no codec or stream codec.
 */
public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }
}
