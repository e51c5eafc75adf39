// Stand-in for Minecraft's RegistryAccess: the registries a level/server exposes. The stand-in has one
// set of registries (BuiltInRegistries, including data registries such as enchantments), so every
// non-empty access reads those.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() {
        @Override
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.empty();
        }

        @Override
        public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
            return Stream.empty();
        }
    };

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(Registry::asLookup);
    }

    /**
     * Neither freezes nor copies any registry; it only wraps this access. Minecraft's freeze
     * builds a fixed set of frozen registries.
     */
    default Frozen freeze() {
        RegistryAccess self = this;
        return new Frozen() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return self.registry(key);
            }

            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
                return self.listRegistries();
            }
        };
    }

    /** The stand-in's registry access over every registry in BuiltInRegistries.REGISTRY. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                // Ignores the registries argument and never returns empty. Minecraft's version
                // looks the key up in that registry and gives empty when it is absent.
                return Optional.of((Registry<E>) BuiltInRegistries.getOrCreate((ResourceKey) key));
            }

            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
                return registries.stream().map(r -> (ResourceKey<? extends Registry<?>>) r.key());
            }
        };
    }

    interface Frozen extends RegistryAccess {
        @Override
        default Frozen freeze() {
            return this;
        }
    }
}
