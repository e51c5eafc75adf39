// Stand-in for Minecraft's EntityRendererProvider (+ Context): builds a renderer; the context hands out empty models.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, EntityModelSet modelSet, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.modelSet = modelSet;
            this.font = font;
        }

        /**
         * The game's Context has no such constructor; this one takes the dispatcher and font from
         * the Minecraft instance with a fresh model set.
         */
        public Context() { this(Minecraft.getInstance().getEntityRenderDispatcher(), new EntityModelSet(), Minecraft.getInstance().font); }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
        public EntityModelSet getModelSet() { return modelSet; }
        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }
        public Font getFont() { return font; }
    }
}
