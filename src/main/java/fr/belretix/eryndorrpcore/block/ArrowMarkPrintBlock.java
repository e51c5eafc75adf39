/*
 * A thin wall mark that attaches to the side of a sturdy block. FACING is the clicked face and
 * points away from the wall. ROTATION (0–3) is picked from the placing player's view direction.
 * Placement is refused on floors, ceilings, or walls that cannot support it, and the mark turns to
 * air when its wall stops supporting it. Its outline is a 14×14 pixel plate, one pixel thick,
 * pressed against the wall.
 */
package fr.belretix.eryndorrpcore.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ArrowMarkPrintBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<ArrowMarkPrintBlock> CODEC = simpleCodec(ArrowMarkPrintBlock::new);
    /**
     * Four arrow orientations in quarter turns, set only at placement.
     */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 3);

    /**
     * Coordinates are in pixels (0–16). Each shape sits on the block side opposite its facing,
     * where the supporting wall is: for NORTH that is z 15–16.
     */
    private static final VoxelShape SHAPE_NORTH = Block.box(1, 1, 15, 15, 15, 16);
    private static final VoxelShape SHAPE_SOUTH = Block.box(1, 1, 0, 15, 15, 1);
    private static final VoxelShape SHAPE_WEST = Block.box(15, 1, 1, 16, 15, 15);
    private static final VoxelShape SHAPE_EAST = Block.box(0, 1, 1, 1, 15, 15);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public ArrowMarkPrintBlock() {
        // noCollission lets entities pass through, while getShape still supplies the outline;
        // noOcclusion keeps neighbouring faces rendered.
        this(BlockBehaviour.Properties.of().strength(0.2f).sound(SoundType.WOOL).noCollission().noOcclusion());
    }

    public ArrowMarkPrintBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ROTATION, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ROTATION);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Returning null cancels placement, so clicks on the top or bottom of a block place
        // nothing.
        if (!face.getAxis().isHorizontal()) return null;

        int rot = getArrowRotationForPlacement(face, context);
        BlockState state = this.defaultBlockState()
                .setValue(FACING, face)
                .setValue(ROTATION, rot);

        // The wall check runs again here because the clicked block's face may not be sturdy.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    private static int getArrowRotationForPlacement(Direction face, BlockPlaceContext context) {
        // With no player, the view falls back to straight up: dy is 1 and dx is 0, so rot is 1 and
        // the result is 3.
        Vec3 look = context.getPlayer() != null ? context.getPlayer().getViewVector(1.0F) : new Vec3(0, 1, 0);

        Direction right;
        switch (face) {
            case NORTH -> right = Direction.EAST;
            case SOUTH -> right = Direction.WEST;
            case EAST -> right = Direction.SOUTH;
            case WEST -> right = Direction.NORTH;
            default -> right = Direction.EAST;
        }

        // right is the wall's horizontal axis as seen from the front, so dx is the sideways part
        // of the view; for face NORTH it is the view's x component.
        double dx = look.dot(new Vec3(right.getStepX(), right.getStepY(), right.getStepZ())); // Left/Right relative to face
        double dy = look.y; // Up/Down of the player's view against the wall

        int rot;
        // Trace: on face NORTH, looking up gives rot 1, so (1 + 2) & 3 = 3. Looking down gives rot
        // 3, so 5 & 3 = 1. Looking toward −x gives 0, then 2, and toward +x gives 2, then 0. Ties
        // go to the vertical case.
        if (Math.abs(dy) >= Math.abs(dx)) {
            // Looking mostly up/down: 1 when looking up, 3 when looking down
            rot = dy > 0 ? 1 : 3;
        } else {
            // Looking mostly sideways along the face
            rot = dx < 0 ? 0 : 2;
        }

        // Flip by half a turn, kept within 0..3
        return ((rot + 2) & 3);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader world, BlockPos pos) {
        // The supporting wall lies behind the mark, one block opposite to FACING.
        Direction wallDir = state.getValue(FACING).getOpposite();
        BlockPos wallPos = pos.relative(wallDir);
        BlockState wallState = world.getBlockState(wallPos);
        // The face tested is the wall's side pointing back toward the mark.
        return wallState.isFaceSturdy(world, wallPos, state.getValue(FACING));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor world, BlockPos pos, BlockPos neighborPos) {
        // Only updates coming from the wall side are checked, so changes elsewhere never remove
        // the mark.
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(world, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighborState, world, pos, neighborPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // FACING is always horizontal, so default covers only NORTH.
        return switch (state.getValue(FACING)) {
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
            default -> SHAPE_NORTH;
        };
    }
}
