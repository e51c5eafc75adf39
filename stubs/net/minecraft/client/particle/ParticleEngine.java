// Stand-in for Minecraft's ParticleEngine: providers by particle type (RegisterParticleProvidersEvent), live
// particles created through them and ticked each client tick; nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;
import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    private static final int MAX = 16384;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    @Nullable private ClientLevel level;

    public void setLevel(@Nullable ClientLevel level) { this.level = level; particles.clear(); }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(new SimpleSpriteSet()));
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider.Sprite<T> sprite) {
        providers.put(type, (ParticleProvider<T>) (t, lvl, x, y, z, xs, ys, zs) -> {
            TextureSheetParticle p = sprite.createParticle(t, lvl, x, y, z, xs, ys, zs);
            if (p != null) p.pickSprite(new SimpleSpriteSet());
            return p;
        });
    }

    public boolean hasProvider(ParticleType<?> type) { return providers.containsKey(type); }

    @Nullable
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xs, double ys, double zs) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) return null;
        Particle p = provider.createParticle(options, level, x, y, z, xs, ys, zs);
        if (p != null) add(p);
        return p;
    }

    /**
     * Adds at once to one shared list, while the game queues new particles until its next tick and
     * caps a separate queue for each render type.
     */
    public void add(Particle particle) {
        if (particles.size() >= MAX) particles.remove(0);
        particles.add(particle);
    }

    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public int countParticles() { return particles.size(); }

    public String countParticlesText() { return String.valueOf(particles.size()); }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /**
     * Gives one sprite for every age and random draw, while the game's sprite sets pick among the
     * sprites loaded for the particle type.
     */
    static final class SimpleSpriteSet implements SpriteSet {
        private static final TextureAtlasSprite SPRITE = new TextureAtlasSprite();
        public TextureAtlasSprite get(int age, int lifetime) { return SPRITE; }
        public TextureAtlasSprite get(RandomSource random) { return SPRITE; }
    }
}
