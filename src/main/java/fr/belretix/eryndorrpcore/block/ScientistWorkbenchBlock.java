package fr.belretix.eryndorrpcore.block;

import fr.belretix.eryndorrpcore.block.entity.ScientistWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;
import fr.belretix.eryndorrpcore.network.scientistcrafting.CraftScientistItemMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.OpenScientistWorkbenchMessage;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Scientist workbench: same three-block-wide table as the classic workbench, with a water tank and
 * timed batch crafts run by its block entity. The screen is opened through a network message.
 */
public class ScientistWorkbenchBlock extends Block implements EntityBlock {

	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

	// Collision/outline shape for placement facing north/south
	private static final net.minecraft.world.phys.shapes.VoxelShape TABLETOP_NS = Block.box(-8, 14, 0, 24, 16, 16);
	private static final net.minecraft.world.phys.shapes.VoxelShape BACK_NS = Block.box(-7.75, 14, 15, 23.75, 29, 15.75);
	private static final net.minecraft.world.phys.shapes.VoxelShape SHELF_NS = Block.box(-7, 1, 0, 25, 3, 16);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG1_NS = Block.box(-6, 0, 1, -4, 14, 3);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG2_NS = Block.box(-6, 0, 13, -4, 14, 15);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG3_NS = Block.box(20, 0, 1, 22, 14, 3);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG4_NS = Block.box(20, 0, 13, 22, 14, 15);

	private static final net.minecraft.world.phys.shapes.VoxelShape SHAPE_NORTH_SOUTH = net.minecraft.world.phys.shapes.Shapes.or(
		TABLETOP_NS, BACK_NS, SHELF_NS, LEG1_NS, LEG2_NS, LEG3_NS, LEG4_NS
	);

	// Collision/outline shape for placement facing east/west (x and z swapped)
	private static final net.minecraft.world.phys.shapes.VoxelShape TABLETOP_EW = Block.box(0, 14, -8, 16, 16, 24);
	private static final net.minecraft.world.phys.shapes.VoxelShape BACK_EW = Block.box(15, 14, -7.75, 15.75, 29, 23.75);
	private static final net.minecraft.world.phys.shapes.VoxelShape SHELF_EW = Block.box(0, 1, -7, 16, 3, 25);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG1_EW = Block.box(1, 0, -6, 3, 14, -4);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG2_EW = Block.box(13, 0, -6, 15, 14, -4);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG3_EW = Block.box(1, 0, 20, 3, 14, 22);
	private static final net.minecraft.world.phys.shapes.VoxelShape LEG4_EW = Block.box(13, 0, 20, 15, 14, 22);

	private static final net.minecraft.world.phys.shapes.VoxelShape SHAPE_EAST_WEST = net.minecraft.world.phys.shapes.Shapes.or(
		TABLETOP_EW, BACK_EW, SHELF_EW, LEG1_EW, LEG2_EW, LEG3_EW, LEG4_EW
	);

	public ScientistWorkbenchBlock() {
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
		return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
	}

	@Override
	public net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		return switch (state.getValue(FACING)) {
			case EAST, WEST -> SHAPE_EAST_WEST;
			default -> SHAPE_NORTH_SOUTH;
		};
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ScientistWorkbenchBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Crafts only progress on the server; the client gets the progress through the sync
		// messages.
		if (level.isClientSide() || type != EryndorrpCoreModBlockEntities.SCIENTIST_WORKBENCH.get()) return null;
		return (tickLevel, tickPos, tickState, blockEntity) -> ScientistWorkbenchBlockEntity.serverTick(tickLevel, tickPos, tickState, (ScientistWorkbenchBlockEntity) blockEntity);
	}

	@Override
	protected void onRemove(BlockState state, Level world, BlockPos pos, BlockState newState, boolean isMoving) {
		// Contents are dropped only when the block is actually replaced by another block, not on a
		// state change of the same block. The water in the tank is lost.
		if (!state.is(newState.getBlock())) {
			BlockEntity be = world.getBlockEntity(pos);
			if (be instanceof ScientistWorkbenchBlockEntity workbench) {
				Containers.dropContents(world, pos, workbench.getInventory());
				world.updateNeighbourForOutputSignal(pos, this);
			}

			super.onRemove(state, world, pos, newState, isMoving);
		}
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hitResult) {
		if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
			// Either spelling of the open node is enough.
			if (!CommandPermissionProcedure.hasPermission(serverPlayer, "scientistworkbench.open")
					&& !CommandPermissionProcedure.hasPermission(serverPlayer, "scientist_workbench.open")) {
				serverPlayer.displayClientMessage(Component.translatable("message.eryndorrp_core.no_permission"), true);
				return InteractionResult.FAIL;
			}

			// Same rule as StartScientistBatchCraftMessage: a recipe is allowed by its output's
			// node in either spelling, or by either "craft.all" node.
			boolean craftAll = CommandPermissionProcedure.hasPermission(serverPlayer, "scientistworkbench.craft.all")
					|| CommandPermissionProcedure.hasPermission(serverPlayer, "scientist_workbench.craft.all");
			java.util.List<Integer> allowedRecipes = new java.util.ArrayList<>();
			for (CraftScientistItemMessage.Recipe recipe : CraftScientistItemMessage.RECIPES) {
				ResourceLocation loc = BuiltInRegistries.ITEM.getKey(recipe.output());
				if (craftAll
						|| CommandPermissionProcedure.hasPermission(serverPlayer, "scientistworkbench.craft." + loc.getPath())
						|| CommandPermissionProcedure.hasPermission(serverPlayer, "scientist_workbench.craft." + loc.getPath())) {
					allowedRecipes.add(recipe.id());
				}
			}

			java.util.List<ItemStack> storage = new java.util.ArrayList<>();
			BlockEntity be = world.getBlockEntity(pos);
			if (be instanceof ScientistWorkbenchBlockEntity workbench) {
				// Always sends exactly 72 stacks, as the message encoder expects.
				for (int i = 0; i < 72; i++) {
					storage.add(workbench.getInventory().getItem(i));
				}
				net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, new OpenScientistWorkbenchMessage(pos, allowedRecipes, storage,
						workbench.getWaterAmount(), ScientistWorkbenchBlockEntity.MAX_WATER, workbench.isCrafting(), workbench.getCurrentRecipeId(),
						workbench.getTotalBatches(), workbench.getCompletedBatches(), workbench.getBatchProgressTicks()));
			} else {
				// Without a block entity the screen opens on an empty store and an empty tank.
				for (int i = 0; i < 72; i++) {
					storage.add(ItemStack.EMPTY);
				}
				net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, new OpenScientistWorkbenchMessage(pos, allowedRecipes, storage,
						0, ScientistWorkbenchBlockEntity.MAX_WATER, false, -1, 0, 0, 0));
			}
		}
		return InteractionResult.sidedSuccess(world.isClientSide());
	}

	/**
	 * A water bottle is a potion item holding the water potion; other potions and empty bottles
	 * do not count.
	 */
	public static boolean isWaterBottle(ItemStack stack) {
		if (stack.isEmpty() || !stack.is(Items.POTION)) return false;
		PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
		return contents != null && contents.is(Potions.WATER);
	}

	@Override
	protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
		// Full brightness and skylight pass-through keep the non-occluding shape from darkening
		// the blocks it overhangs.
		return 1.0F;
	}

	@Override
	protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
		return true;
	}
}
