// Stand-in for Minecraft's EntityRenderDispatcher: renderers built on first use from the registered providers;
// a fixed camera orientation; nothing is drawn.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() { return cameraOrientation; }

    public void overrideCameraOrientation(Quaternionf orientation) { cameraOrientation.set(orientation); }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRenderer<?> r = renderers.get(type);
        // Built on first lookup; the game builds all renderers on resource reload.
        if (r == null) {
            EntityRendererProvider<Entity> p = (EntityRendererProvider<Entity>) EntityRenderers.getProvider((EntityType<Entity>) type);
            if (p == null) return null;
            r = p.create(new EntityRendererProvider.Context(this, new net.minecraft.client.model.geom.EntityModelSet(),
                    net.minecraft.client.Minecraft.getInstance().font));
            renderers.put(type, r);
        }
        return (EntityRenderer<? super T>) r;
    }

    /**
     * Always 0, while the game returns the squared camera distance.
     */
    public double distanceToSqr(Entity entity) { return 0.0; }
}
