package fr.belretix.eryndorrpressources.block;

import fr.belretix.eryndorrpressources.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Partie invisible du poulailler : occupe l'un des huit blocs autour du bloc central. Elle ne
 * lâche rien elle-même ; la casser casse tout le poulailler, et un clic droit ouvre son menu.
 */
public class ChickenFarmPartBlock extends Block {

    public ChickenFarmPartBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(2.0F)
                .sound(SoundType.WOOD)
                .noOcclusion()
                .noLootTable());
    }

    /**
     * The centre's model draws the whole structure, so the parts draw nothing.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Centre of the farm this part belongs to, or null when it is gone. Farms never overlap, so at
     * most one centre is in reach.
     */
    @Nullable
    public static BlockPos findCenter(Level level, BlockPos partPos) {
        // Checks the eight neighbours on the same level; a corner part finds its centre
        // diagonally.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos candidate = partPos.offset(dx, 0, dz);
                if (level.getBlockState(candidate).is(ModBlocks.CHICKEN_FARM.get())) {
                    return candidate;
                }
            }
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        BlockPos center = findCenter(level, pos);
        // An orphan part passes, so other interactions still run.
        if (center == null) return InteractionResult.PASS;
        ChickenFarmBlock.openFarmMenu(level, center, player);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * Breaking a part breaks the farm: the centre drops its item (not in creative) and its
     * contents, and takes the other parts with it.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide()) {
            BlockPos center = findCenter(level, pos);
            if (center != null) {
                // The centre drops its item only for a survival player. Its removal also clears
                // the parts, this one included.
                level.destroyBlock(center, !player.isCreative(), player);
            }
        }
        // Runs after the centre is destroyed, so the part's own break follows the farm's.
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * A part removed another way (explosion, command) also takes the farm down.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change of state within the same block does not count as removal.
        if (!state.is(newState.getBlock())) {
            BlockPos center = findCenter(level, pos);
            if (center != null) {
                // No player is involved here, so the centre always drops.
                level.destroyBlock(center, true);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
