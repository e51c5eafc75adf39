package fr.belretix.eryndorrpressources.block;

import fr.belretix.eryndorrpressources.block.entity.CookingPotBlockEntity;
import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.item.DirtyVegetableItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Marmite de cuisson : un clic droit ouvre son menu (combustible, deux marmites et le livre de
 * recettes). Les légumes sales se lavent dessus.
 */
public class CookingPotBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CookingPotBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(2.0F)
                .sound(SoundType.METAL)
                .noOcclusion());
        // North until placement sets it from the player.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player who places it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CookingPotBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // La cuisson ne tourne que côté serveur ; le menu synchronise la progression.
        if (level.isClientSide() || type != ModBlockEntities.COOKING_POT.get()) return null;
        // The type check above guarantees the cast.
        return (tickLevel, tickPos, tickState, blockEntity) -> CookingPotBlockEntity.serverTick(tickLevel, tickPos, tickState, (CookingPotBlockEntity) blockEntity);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A dirty vegetable is washed by its own use on the pot, so the menu must not open instead.
        if (stack.getItem() instanceof DirtyVegetableItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Any other item falls through to useWithoutItem, which opens the menu.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof CookingPotBlockEntity pot) {
            // The position goes in the extra data so the client menu finds the same block entity.
            serverPlayer.openMenu(pot, buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS on the client swings the arm; the server gets CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the pot is really replaced, not on a change of its own state.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof CookingPotBlockEntity pot) {
                // Drops the fuel, pots and book, then lets comparators update.
                Containers.dropContents(level, pos, pot);
                level.updateNeighbourForOutputSignal(pos, this);
            }
        }
        // super runs last: it removes the block entity that the drop above still reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
