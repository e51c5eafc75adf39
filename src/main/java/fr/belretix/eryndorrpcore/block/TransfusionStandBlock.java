/*
 * Lets blood bottles be poured into a stand that a player can then be hooked up to. A blood bottle
 * used on the stand reads its "BloodType" custom data and passes it to the block entity's
 * addBlood. It sets FILLED if needed, trades the bottle for an empty one and plays a sound. Any
 * other item or an empty hand ends in useWithoutItem, which toggles the player's connection on the
 * block entity. Only the server changes anything, and the ticker that runs the transfusion is
 * attached only on the server.
 */
package fr.belretix.eryndorrpcore.block;

import fr.belretix.eryndorrpcore.block.entity.TransfusionStandBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Transfusion stand: a blood bottle used on it fills it, an empty hand connects or disconnects the
 * player. The block entity gives the blood to the connected player and clears FILLED when empty.
 */
public class TransfusionStandBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * True while the stand holds blood; only changes the look of the block.
     */
    public static final BooleanProperty FILLED = BooleanProperty.create("filled");

    /**
     * A thin 8x8-pixel base one pixel high with a 2-pixel pole reaching the top, centred. The same
     * shape is used for every FACING and FILLED value.
     */
    private static final VoxelShape SHAPE = net.minecraft.world.phys.shapes.Shapes.or(
            Block.box(4, 0, 4, 12, 1, 12),
            Block.box(7, 1, 7, 9, 16, 9)
    );

    public TransfusionStandBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(2.0F)
                .sound(SoundType.METAL)
                .noOcclusion());
        // New stands start empty; getStateForPlacement builds on this default, so a placed stand
        // always has FILLED false.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(FILLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here or the setValue calls in the constructor and
        // placement would fail.
        builder.add(FACING, FILLED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TransfusionStandBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The transfusion only runs on the server.
        if (level.isClientSide()) return null;
        // The type check keeps the ticker from being attached to a block entity of another type at
        // this position.
        return type == EryndorrpCoreModBlockEntities.TRANSFUSION_STAND.get() ? TransfusionStandBlockEntity::tick : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Returning PASS_TO_DEFAULT_BLOCK_INTERACTION makes the game call useWithoutItem next.
        if (!stack.is(EryndorrpCoreModItems.BLOOD_BOTTLE.get())) {
            // Any other item acts like an empty hand, so the player can still connect.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);
            // Without a matching block entity nothing happens, yet success is still returned and
            // the bottle is kept.
            if (be instanceof TransfusionStandBlockEntity stand) {
                // A bottle without a blood type gives the stand's default "Non renseigné".
                String bloodType = "Non renseigné";
                CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
                // The key is checked first so a bottle without it keeps the default rather than an
                // empty string.
                if (customData != null && customData.contains("BloodType")) {
                    bloodType = customData.copyTag().getString("BloodType");
                }

                // Every bottle calls addBlood once, even when the stand is already filled.
                stand.addBlood(bloodType);
                if (!state.getValue(FILLED)) {
                    // Flag 3 notifies neighbours and sends the new state to clients. The state is
                    // written only when FILLED actually changes.
                    level.setBlock(pos, state.setValue(FILLED, true), 3);
                }

                // The bottle is emptied into the stand and given back empty, except in creative.
                if (!player.getAbilities().instabuild) {
                    // Shrinking first frees the slot of a last bottle, so the empty bottle can
                    // land in that same slot.
                    stack.shrink(1);
                    ItemStack emptyBottle = new ItemStack(EryndorrpCoreModItems.EMPTY_BOTTLE.get());
                    // add returns false when the inventory cannot take the bottle, and it is then
                    // dropped at the player.
                    if (!player.getInventory().add(emptyBottle)) {
                        player.drop(emptyBottle, false);
                    }
                }

                // A null player plays the sound for everyone nearby, the user included.
                level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
                player.displayClientMessage(Component.literal("§aSang ajouté à la perfusion §7(groupe " + bloodType + ")§a."), true);
            }
        }
        // The client reports success at once, without knowing whether the server found the block
        // entity.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof TransfusionStandBlockEntity stand) {
                // Reached both with an empty hand and with any item that is not a blood bottle.
                stand.togglePlayerConnection(player);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
