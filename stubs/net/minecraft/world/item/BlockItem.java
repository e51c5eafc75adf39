// Stand-in for Minecraft's BlockItem (plain in-memory version for running the mod without the game).
package net.minecraft.world.item;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        // In the game the registry callback records this; the stand-in does it when the item is made.
        registerBlocks(Item.BY_BLOCK, this);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Puts the block at the context's position (if it can be replaced), then uses up one item outside creative. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockPlaceContext placeContext = updatePlacementContext(context);
        if (placeContext == null) {
            return InteractionResult.FAIL;
        }
        BlockState state = getPlacementState(placeContext);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        Level level = placeContext.getLevel();
        BlockPos pos = placeContext.getClickedPos();
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
        if (!placeBlock(placeContext, state)) {
            return InteractionResult.FAIL;
        }
        Player player = placeContext.getPlayer();
        ItemStack stack = placeContext.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) {
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        if (!level.isClientSide()) {
            // NeoForge lets listeners veto the placement; a vetoed block is taken back and the item kept.
            BlockState placedAgainst = level.getBlockState(pos.relative(placeContext.getClickedFace().getOpposite()));
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, placedAgainst, player)).isCanceled()) {
                snapshot.restore();
                return InteractionResult.FAIL;
            }
        }
        // Nothing is copied from the stack into the block or its block entity here, and no place
        // sound or game event is sent, unlike the game's BlockItem.
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        // The block's state comes back unchecked here, unlike the game's BlockItem, which gives
        // null when the state cannot survive at the spot or an entity is in the way.
        return getBlock().getStateForPlacement(context);
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }

    @Override
    public String getDescriptionId() {
        return getBlock().getDescriptionId();
    }

    public Block getBlock() {
        return block;
    }

    public void registerBlocks(Map<Block, Item> blockToItemMap, Item item) {
        blockToItemMap.put(getBlock(), item);
    }
}
