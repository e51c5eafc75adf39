package fr.belretix.eryndorrpcore.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Empty bottle set down as a block: a small bottle standing on the block below.
 */
public class EmptyBottleBlock extends Block {

    /**
     * Body of the bottle (6x8 pixels) with its narrower neck on top, centred in the block.
     */
    private static final VoxelShape SHAPE = net.minecraft.world.phys.shapes.Shapes.or(
            Block.box(5, 0, 5, 11, 8, 11),
            Block.box(6.5, 8, 6.5, 9.5, 11, 9.5)
    );

    public EmptyBottleBlock() {
        // noOcclusion keeps the faces of neighbouring blocks drawn, because the bottle fills only
        // a small part of its cell.
        super(BlockBehaviour.Properties.of()
                .strength(0.3F)
                .sound(SoundType.GLASS)
                .noOcclusion());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The same shape serves as outline and collision box in every state.
        return SHAPE;
    }
}
