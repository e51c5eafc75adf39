// Stand-in for Minecraft's LiquidBlock: the block form of water or lava, a source at level 0 and flowing above
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        this.registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    public MapCodec<LiquidBlock> codec() {
        return MapCodec.unit(this);
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        // Level 3 gives flowing amount 5, as in the real block. Levels 8 and up give a falling
        // flow of amount 1 here, where the real block uses amount 8.
        return level == 0 ? fluid.getSource(false) : fluid.getFlowing(8 - Math.min(7, level), level >= 8);
    }

    @Override
    protected List<ItemStack> getStandInDrops(BlockState state, @Nullable ItemStack tool) {
        return new java.util.ArrayList<>();
    }
}
