// Stand-in for Minecraft's LiquidBlock: the block form of a source of water or lava
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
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
        return fluid.getSource(false);
    }

    @Override
    protected List<ItemStack> getStandInDrops(BlockState state, @Nullable ItemStack tool) {
        return new java.util.ArrayList<>();
    }
}
