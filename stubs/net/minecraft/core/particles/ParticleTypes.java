// Stand-in for Minecraft's ParticleTypes (plain in-memory version for running the mod without the game).
// The vanilla particle types the mod names, registered into BuiltInRegistries.PARTICLE_TYPE on class init.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", false);
    public static final SimpleParticleType BUBBLE_POP = register("bubble_pop", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", true);
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = register("campfire_signal_smoke", true);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType COMPOSTER = register("composter", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType DRIPPING_WATER = register("dripping_water", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType ENCHANT = register("enchant", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType EXPLOSION = register("explosion", false);
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", true);
    public static final SimpleParticleType FALLING_WATER = register("falling_water", false);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType FLASH = register("flash", false);
    public static final SimpleParticleType GLOW = register("glow", false);
    public static final SimpleParticleType GUST = register("gust", false);
    public static final SimpleParticleType GUST_EMITTER_LARGE = register("gust_emitter_large", true);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType HEART = register("heart", false);
    public static final SimpleParticleType LAVA = register("lava", false);
    public static final SimpleParticleType NAUTILUS = register("nautilus", false);
    public static final SimpleParticleType POOF = register("poof", false);
    public static final SimpleParticleType PORTAL = register("portal", false);
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);
    public static final SimpleParticleType SMALL_FLAME = register("small_flame", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType SONIC_BOOM = register("sonic_boom", true);
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
    public static final SimpleParticleType SPLASH = register("splash", false);
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", false);
    public static final SimpleParticleType WITCH = register("witch", false);
    /**
     * Like every type in this stub, this type carries only its override-limiter flag, with no
     * codec or stream codec, unlike the game's ParticleType, where each type defines how its
     * options are encoded.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<BlockParticleOption>(false) { });
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<ItemParticleOption>(false) { });
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<DustParticleOptions>(false) { });

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return register(name, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
