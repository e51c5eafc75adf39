package fr.belretix.eryndorrpcore.block;

import fr.belretix.eryndorrpcore.block.entity.ScientistWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;
import fr.belretix.eryndorrpcore.network.scientistcrafting.CraftScientistItemMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.OpenScientistWorkbenchMessage;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Scientist workbench: the classic workbench's three-block-wide table, with a water tank and
 * timed batch crafts run by its block entity. The screen is opened through a network message.
 */
public class ScientistWorkbenchBlock extends ClassicWorkbenchBlock {

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// This block entity takes the place of the classic one; getTicker only ticks this type.
		return new ScientistWorkbenchBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Crafts only progress on the server; the client gets the progress through the sync
		// messages.
		if (level.isClientSide() || type != EryndorrpCoreModBlockEntities.SCIENTIST_WORKBENCH.get()) return null;
		// The cast holds because the type was checked against SCIENTIST_WORKBENCH just above.
		return (tickLevel, tickPos, tickState, blockEntity) -> ScientistWorkbenchBlockEntity.serverTick(tickLevel, tickPos, tickState, (ScientistWorkbenchBlockEntity) blockEntity);
	}

	@Override
	protected void onRemove(BlockState state, Level world, BlockPos pos, BlockState newState, boolean isMoving) {
		// Contents are dropped only when the block is actually replaced by another block, not on a
		// state change of the same block. The water in the tank is lost.
		if (!state.is(newState.getBlock())) {
			// Drops happen before super.onRemove, which removes the block entity, so the store can
			// still be read here.
			BlockEntity be = world.getBlockEntity(pos);
			if (be instanceof ScientistWorkbenchBlockEntity workbench) {
				// Every non-empty slot of the 72-slot store is dropped at the block position.
				Containers.dropContents(world, pos, workbench.getInventory());
				// Comparators reading this block are told that its contents are gone.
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
			// When craftAll is true, every recipe is added without checking the per-item nodes.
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
				// The current tank and batch state go with the store, so a craft already running
				// shows in progress.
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
		// Only the vanilla potion item counts. Splash and lingering water bottles are different
		// items.
		if (stack.isEmpty() || !stack.is(Items.POTION)) return false;
		PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
		// A potion item with no contents component is not a water bottle.
		return contents != null && contents.is(Potions.WATER);
	}
}
