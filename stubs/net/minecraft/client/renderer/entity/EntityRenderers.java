// Stand-in for Minecraft's EntityRenderers: the provider registered per entity type (EntityRenderersEvent.RegisterRenderers).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRendererProvider<T> getProvider(EntityType<? extends T> type) {
        return (EntityRendererProvider<T>) PROVIDERS.get(type);
    }
}
