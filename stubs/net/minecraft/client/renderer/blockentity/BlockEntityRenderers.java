// Stand-in for Minecraft's BlockEntityRenderers: provider per block entity type, renderers built on demand.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> create(BlockEntityType<? extends T> type) {
        BlockEntityRendererProvider<T> p = (BlockEntityRendererProvider<T>) PROVIDERS.get(type);
        // Builds a new renderer with a fresh context on every call, with nothing cached.
        return p == null ? null : p.create(new BlockEntityRendererProvider.Context());
    }
}
