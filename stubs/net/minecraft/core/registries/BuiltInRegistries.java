// Stand-in for Minecraft's BuiltInRegistries: the in-memory registries the game objects live in.
// Vanilla constants are put in by their classes' owners; mod entries by DeferredRegister.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Unlike the game's class, there is no bootstrap, freeze or validate step: each registry below is
 * created empty and listed under REGISTRY as this class initialises.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Registry<? extends Registry<?>> REGISTRY = new MappedRegistry(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final DefaultedRegistry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
    public static final DefaultedRegistry<Item> ITEM = defaulted(Registries.ITEM, "air");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = simple(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = simple(Registries.MENU);
    public static final Registry<MobEffect> MOB_EFFECT = simple(Registries.MOB_EFFECT);
    public static final Registry<SoundEvent> SOUND_EVENT = simple(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = simple(Registries.PARTICLE_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = simple(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = simple(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = simple(Registries.ATTRIBUTE);

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> simple(ResourceKey<? extends Registry<T>> key) {
        return add(key, new MappedRegistry<>(key));
    }

    private static <T> DefaultedRegistry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        return add(key, new DefaultedMappedRegistry<>(defaultKey, key));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T, R extends MappedRegistry<T>> R add(ResourceKey<? extends Registry<T>> key, R registry) {
        ALL.put(key, registry);
        ((MappedRegistry) REGISTRY).register(ResourceKey.create((ResourceKey) REGISTRY.key(), key.location()), registry);
        return registry;
    }

    /**
     * Stand-in hook: the registry for a key, created empty when the game has no built-in one (data
     * registries such as enchantments or damage types, and NeoForge's own registries).
     */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<?> r = ALL.get(key);
        if (r == null) {
            synchronized (ALL) {
                r = ALL.get(key);
                if (r == null) {
                    r = add(key, new MappedRegistry<>(key));
                }
            }
        }
        return (MappedRegistry<T>) r;
    }

    /** Stand-in hook: the registry for a key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) ALL.get(key);
    }
}
