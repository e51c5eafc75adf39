package fr.belretix.eryndorrpressources.block;

import fr.belretix.eryndorrpressources.block.entity.EmptyDepositBlockEntity;
import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.mining.MiningServerHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

/**
 * Pierre de gisement : filon actif (charbon, fer, or, cobalt, cobalt rouge) ou filon épuisé.
 * Seules les variantes épuisées (pierre vide, pierre noire, cobalt vide, cobalt rouge vide)
 * portent un EmptyDepositBlockEntity, qui compte le temps avant la régénération du filon.
 */
public class DepositBlock extends Block implements EntityBlock {

    /**
     * Orientation of the stone, on all six directions. Mining, regeneration and the admin wand
     * carry it over when one deposit type replaces another.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /**
     * Drops only come from the correct tool; otherwise breaking the stone yields nothing.
     */
    public DepositBlock(MapColor mapColor) {
        super(BlockBehaviour.Properties.of()
                .mapColor(mapColor)
                .strength(1.5F, 6.0F)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops());
        // An unplaced deposit points up, which is the value the wand and regeneration get unless
        // they copy FACING over.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the nearest look direction, vertical included, so a stone placed while looking down
        // faces up.
        return this.defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    /**
     * Active deposits have no block entity: only an exhausted stone counts down to its
     * regeneration.
     */
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        if (!MiningServerHandler.isEmptyDeposit(state)) return null;
        return new EmptyDepositBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // La régénération n'est décidée que côté serveur ; le client reçoit le nouveau bloc.
        if (level.isClientSide() || !MiningServerHandler.isEmptyDeposit(state)) return null;
        // Checking the type as well as the state keeps the cast below valid. A block entity of
        // another type gets no ticker.
        if (type != ModBlockEntities.EMPTY_DEPOSIT.get()) return null;
        return (tickLevel, tickPos, tickState, blockEntity) -> EmptyDepositBlockEntity.serverTick(tickLevel, tickPos, tickState, (EmptyDepositBlockEntity) blockEntity);
    }
}
