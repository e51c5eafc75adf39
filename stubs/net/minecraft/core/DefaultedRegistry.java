// Stand-in for Minecraft's DefaultedRegistry: a registry with a default entry for unknown ids.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    @Override
    ResourceLocation getKey(T value);

    @Override
    T get(@Nullable ResourceLocation name);

    @Override
    T byId(int id);

    ResourceLocation getDefaultKey();
}
