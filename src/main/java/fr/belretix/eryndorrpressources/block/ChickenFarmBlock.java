package fr.belretix.eryndorrpressources.block;

import fr.belretix.eryndorrpressources.block.entity.ChickenFarmBlockEntity;
import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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
 * Poulailler : bloc central d'une structure de 3 x 3 blocs. Les huit blocs autour sont des
 * ChickenFarmPartBlock posés avec lui et retirés avec lui ; un clic droit sur n'importe lequel
 * ouvre le menu de la ferme.
 */
public class ChickenFarmBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ChickenFarmBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(2.0F)
                .sound(SoundType.WOOD)
                .noOcclusion());
        // Facing south until placement sets it from the player.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * The eight blocks around the clicked position must be free (replaceable), or nothing is
     * placed.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos center = context.getClickedPos();
        // One occupied spot among the eight cancels the placement, since null places nothing.
        for (BlockPos partPos : getPartPositions(center)) {
            if (!level.getBlockState(partPos).canBeReplaced(context)) {
                Player player = context.getPlayer();
                // Placement is also computed on the client, so the message is sent only from the
                // server to show it once, on the action bar.
                if (player != null && !level.isClientSide()) {
                    player.displayClientMessage(Component.literal("§cPas assez de place : le poulailler occupe 3 x 3 blocs."), true);
                }
                return null;
            }
        }
        // The front faces the player who places it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Parts are set only on the server; flag 3 updates neighbours and sends the change to
        // clients.
        if (level.isClientSide()) return;
        BlockState partState = ModBlocks.CHICKEN_FARM_PART.get().defaultBlockState();
        for (BlockPos partPos : getPartPositions(pos)) {
            // Overwrites whatever replaceable block was there.
            level.setBlock(partPos, partState, 3);
        }
    }

    /** The 8 positions around the centre, on the same level. */
    public static BlockPos[] getPartPositions(BlockPos center) {
        // Filled x-major with the centre skipped. For a centre at (10, 64, 10) the first entry is
        // (9, 64, 9) and the last is (11, 64, 11).
        BlockPos[] positions = new BlockPos[8];
        int i = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                positions[i++] = center.offset(dx, 0, dz);
            }
        }
        return positions;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChickenFarmBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Incubation, feed and laying only run on the server.
        if (level.isClientSide() || type != ModBlockEntities.CHICKEN_FARM.get()) return null;
        // The type check above guarantees the cast.
        return (tickLevel, tickPos, tickState, blockEntity) -> ChickenFarmBlockEntity.serverTick(tickLevel, tickPos, tickState, (ChickenFarmBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        openFarmMenu(level, pos, player);
        // SUCCESS on the client swings the arm; the server gets CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * Opens the farm menu of the farm whose centre is at {@code pos}; the parts call it too. The
     * position goes in the extra data so the client menu finds the same block entity.
     */
    public static void openFarmMenu(Level level, BlockPos pos, Player player) {
        // Only the server opens the menu.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof ChickenFarmBlockEntity farm) {
            serverPlayer.openMenu(farm, buf -> buf.writeBlockPos(pos));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof ChickenFarmBlockEntity farm) {
                // Drops the farm's contents and lets comparators update.
                Containers.dropContents(level, pos, farm);
                level.updateNeighbourForOutputSignal(pos, this);
            }
            // The parts go with the centre. The centre is already gone here, so the parts do not
            // try to break it again.
            for (BlockPos partPos : getPartPositions(pos)) {
                // Only parts are cleared, so another block standing in a part spot stays.
                if (level.getBlockState(partPos).is(ModBlocks.CHICKEN_FARM_PART.get())) {
                    level.setBlock(partPos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // super runs last: it removes the block entity that the drop above still reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
