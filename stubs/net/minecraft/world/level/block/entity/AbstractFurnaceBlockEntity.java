// Stand-in for Minecraft's AbstractFurnaceBlockEntity: only the fuel test is used here
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Vanilla's fuels, told apart by item id (the stand-in has no burn-time data map). */
    public static boolean isFuel(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !id.getNamespace().equals("minecraft")) return false;
        String path = id.getPath();
        return path.equals("coal") || path.equals("charcoal") || path.equals("coal_block") || path.equals("lava_bucket")
                || path.equals("blaze_rod") || path.equals("stick") || path.equals("dried_kelp_block") || path.equals("bamboo")
                || path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_planks") || path.endsWith("_slab") && path.contains("oak")
                || path.endsWith("_sapling") || path.equals("crafting_table") || path.equals("chest") || path.equals("barrel")
                || path.equals("bowl") || path.endsWith("_door") && !path.startsWith("iron") || path.endsWith("_fence");
    }
}
