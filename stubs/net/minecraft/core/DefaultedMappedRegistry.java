// Stand-in for Minecraft's DefaultedMappedRegistry: unknown ids resolve to the default entry.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation k = super.getKey(value);
        return k == null ? defaultKey : k;
    }

    @Override
    public T get(@Nullable ResourceLocation name) {
        T v = super.get(name);
        return v == null ? super.get(defaultKey) : v;
    }

    @Override
    public java.util.Optional<T> getOptional(@Nullable ResourceLocation name) {
        // A null name gives the default entry in this stub, while the game's registry gives an
        // empty Optional for null.
        return getHolder(name == null ? defaultKey : name).map(Holder.Reference::value);
    }

    @Override
    public T byId(int id) {
        T v = super.byId(id);
        return v == null ? super.get(defaultKey) : v;
    }

    @Override
    public int getId(@Nullable T value) {
        int id = super.getId(value);
        return id == -1 ? super.getId(super.get(defaultKey)) : id;
    }
}
