/*
 * Defines a wooden workbench block whose model reaches beyond its own block space, with an outline
 * and collision shape chosen by horizontal facing and a block entity that holds its inventory. On
 * the server, use with an empty hand builds the list of recipe ids the player may craft from
 * CraftClassicItemMessage.RECIPES. It also takes a snapshot of the workbench inventory and sends
 * both to that player in an OpenClassicWorkbenchMessage. When the block is replaced by a different
 * block, its inventory is dropped into the world.
 */
package fr.belretix.eryndorrpcore.block;

import fr.belretix.eryndorrpcore.block.entity.ClassicWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.network.classiccrafting.CraftClassicItemMessage;
import fr.belretix.eryndorrpcore.network.classiccrafting.OpenClassicWorkbenchMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClassicWorkbenchBlock extends Block implements EntityBlock {

	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

	// Collision/outline shape for placement facing north/south
	private static final net.minecraft.world.phys.shapes.VoxelShape TABLETOP_NS = Block.box(-8, 14, 0, 24, 16, 16);
	/**
	 * Boxes are in pixel units, 16 per block. They span -8 to 24 along X, so the table covers two
	 * blocks' width centred on its own block, and the back panel rises to 29, above the block's
	 * top.
	 */
	private static final net.minecraft.world.phys.shapes.VoxelShape BACK_NS = Block.box(-7.75, 14, 15, 23.75, 29, 15.75);
	private static final net.minecraft.world.phys.shapes.VoxelShape SHELF_NS = Block.box(-7, 1, 0, 25, 3, 16);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG1_NS = Block.box(-6, 0, 1, -4, 14, 3);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG2_NS = Block.box(-6, 0, 13, -4, 14, 15);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG3_NS = Block.box(20, 0, 1, 22, 14, 3);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG4_NS = Block.box(20, 0, 13, 22, 14, 15);

	private static final net.minecraft.world.phys.shapes.VoxelShape SHAPE_NORTH_SOUTH = net.minecraft.world.phys.shapes.Shapes.or(
		TABLETOP_NS, BACK_NS, SHELF_NS, LEG1_NS, LEG2_NS, LEG3_NS, LEG4_NS
	);

	// Collision/outline shape for placement facing east/west
	private static final net.minecraft.world.phys.shapes.VoxelShape TABLETOP_EW = Block.box(0, 14, -8, 16, 16, 24);
	/**
	 * The same parts with X and Z swapped, used for east or west facing.
	 */
	private static final net.minecraft.world.phys.shapes.VoxelShape BACK_EW = Block.box(15, 14, -7.75, 15.75, 29, 23.75);
	private static final net.minecraft.world.phys.shapes.VoxelShape SHELF_EW = Block.box(0, 1, -7, 16, 3, 25);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG1_EW = Block.box(1, 0, -6, 3, 14, -4);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG2_EW = Block.box(13, 0, -6, 15, 14, -4);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG3_EW = Block.box(1, 0, 20, 3, 14, 22);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG4_EW = Block.box(13, 0, 20, 15, 14, 22);

	private static final net.minecraft.world.phys.shapes.VoxelShape SHAPE_EAST_WEST = net.minecraft.world.phys.shapes.Shapes.or(
		TABLETOP_EW, BACK_EW, SHELF_EW, LEG1_EW, LEG2_EW, LEG3_EW, LEG4_EW
	);

	public ClassicWorkbenchBlock() {
		super(BlockBehaviour.Properties.of()
			.strength(2.5F)
			.sound(SoundType.WOOD)
			.noOcclusion());
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.SOUTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Unlike the card reader, the facing is the player's own look direction, not its opposite.
		return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
	}

	@Override
	public net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state, BlockGetter world, BlockPos pos,
			CollisionContext context) {
		// North and south share one shape and east and west share the other, so the back panel
		// sits at z 15 to 15.75 for both north and south.
		return switch (state.getValue(FACING)) {
			case EAST, WEST -> SHAPE_EAST_WEST;
			default -> SHAPE_NORTH_SOUTH;
		};
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ClassicWorkbenchBlockEntity(pos, state);
	}

	@Override
	protected void onRemove(BlockState state, Level world, BlockPos pos, BlockState newState, boolean isMoving) {
		// Runs only when the block is replaced by a different block, not on a state change such as
		// a new facing, so state updates never spill the inventory.
		if (!state.is(newState.getBlock())) {
			BlockEntity be = world.getBlockEntity(pos);
			if (be instanceof ClassicWorkbenchBlockEntity workbench) {
				// Drops every stack of the inventory at pos, then notifies neighbours so
				// comparator output is recomputed.
				Containers.dropContents(world, pos, workbench.getInventory());
				world.updateNeighbourForOutputSignal(pos, this);
			}

			super.onRemove(state, world, pos, newState, isMoving);
		}
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hitResult) {
		if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
			// Only recipes whose output is glass are gated: any one of the three permission nodes
			// unlocks them, and every other recipe id is always included.
			java.util.List<Integer> allowedRecipes = new java.util.ArrayList<>();
			for (CraftClassicItemMessage.Recipe recipe : CraftClassicItemMessage.RECIPES) {
				if (recipe.output() == net.minecraft.world.item.Items.GLASS) {
					if (fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure.hasPermission(serverPlayer, "classicworkbench.craft.glass")
							|| fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure.hasPermission(serverPlayer, "scientistworkbench.craft.glass")
							|| fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure.hasPermission(serverPlayer, "classicworkbench.craft.all")) {
						allowedRecipes.add(recipe.id());
					}
				} else {
					allowedRecipes.add(recipe.id());
				}
			}

			// Snapshot of the SIZE inventory slots for the client. If the block entity is missing,
			// SIZE empty stacks are sent instead, so the list length never changes.
			java.util.List<ItemStack> storage = new java.util.ArrayList<>();
			BlockEntity be = world.getBlockEntity(pos);
			if (be instanceof ClassicWorkbenchBlockEntity workbench) {
				for (int i = 0; i < ClassicWorkbenchBlockEntity.SIZE; i++) {
					storage.add(workbench.getInventory().getItem(i));
				}
			} else {
				for (int i = 0; i < ClassicWorkbenchBlockEntity.SIZE; i++) {
					storage.add(ItemStack.EMPTY);
				}
			}

			net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, new OpenClassicWorkbenchMessage(pos, allowedRecipes, storage));
		}
		return InteractionResult.sidedSuccess(world.isClientSide());
	}

	@Override
	protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
		// Returns full brightness for shading and, below, lets skylight pass straight down, so
		// this block, which does not fill its own space, is never darkened as a solid cube would
		// be.
		return 1.0F;
	}

	@Override
	protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
		return true;
	}
}
