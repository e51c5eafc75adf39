// Stand-in for Minecraft's BlockEntityRendererProvider (+ Context): the context hands out empty models.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final EntityModelSet modelSet = new EntityModelSet();

        /**
         * Unlike the game's, this Context takes no arguments and reads the font and dispatcher
         * from the Minecraft instance.
         */
        public Context() {}

        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }
        public EntityModelSet getModelSet() { return modelSet; }
        public Font getFont() { return Minecraft.getInstance().font; }
        public EntityRenderDispatcher getEntityRenderer() { return Minecraft.getInstance().getEntityRenderDispatcher(); }
    }
}
