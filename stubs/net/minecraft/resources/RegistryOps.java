// Stand-in for Minecraft's RegistryOps: DynamicOps that also know the registries (plain delegation).
package net.minecraft.resources;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

public class RegistryOps<T> extends DelegatingOps<T> {
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        super(delegate);
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider provider) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> r ? r.delegate : delegate, provider);
    }

    public <U> RegistryOps<U> withParent(DynamicOps<U> ops) {
        return ops == delegate ? (RegistryOps<U>) (Object) this : new RegistryOps<>(ops, lookupProvider);
    }

    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return lookupProvider.<E>lookup(registryKey).map(l -> l);
    }

    public HolderLookup.Provider lookupProvider() {
        return lookupProvider;
    }
}
