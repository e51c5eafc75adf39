// Stand-in for Minecraft's ItemBlockRenderTypes: remembers the render layer set per block or fluid.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> BLOCKS = new HashMap<>();
    private static final Map<Fluid, RenderType> FLUIDS = new HashMap<>();

    @Deprecated
    public static void setRenderLayer(Block block, RenderType type) { BLOCKS.put(block, type); }

    @Deprecated
    public static void setRenderLayer(Fluid fluid, RenderType type) { FLUIDS.put(fluid, type); }

    public static RenderType getChunkRenderType(BlockState state) { return BLOCKS.getOrDefault(state.getBlock(), RenderType.solid()); }

    /** Stand-in: the layer set for a block (solid when none). */
    public static RenderType getRenderLayer(Block block) { return BLOCKS.getOrDefault(block, RenderType.solid()); }
}
