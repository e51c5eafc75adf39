/*
 * Gives the placed medicinal crafting table its facing and the server-side handling of an
 * empty-hand use. On use, the server checks the "medicinaltable.open" node and then tests one
 * craft node per entry of CraftMedicalItemMessage.RECIPES. It sends the ids that pass, together
 * with the block position, in an OpenMedicinalCraftingMessage. The client side does nothing beyond
 * returning success.
 */
package fr.belretix.eryndorrpcore.block;

import fr.belretix.eryndorrpcore.network.medicalcrafting.CraftMedicalItemMessage;
import fr.belretix.eryndorrpcore.network.medicalcrafting.OpenMedicinalCraftingMessage;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Placed medicinal crafting table: the fixed form of PortableMedicinalCraftingTableItem, with the
 * same permission checks. Crafts made here check the block at the sent position instead of the
 * item in hand.
 */
public class MedicinalCraftingTableBlock extends Block {

	/**
	 * Horizontal facing only; NORTH is the default until getStateForPlacement sets the real value.
	 */
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

	public MedicinalCraftingTableBlock() {
		super(BlockBehaviour.Properties.of()
			.strength(2.5F)
			.sound(SoundType.WOOD));
		// setValue needs FACING to be part of the state definition, which
		// createBlockStateDefinition provides while the block is built.
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The front faces the player who placed it.
		return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hitResult) {
		// On the client, and for a player on the server that is not a ServerPlayer, nothing is
		// checked or sent and the method falls through to sidedSuccess.
		if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
			if (!CommandPermissionProcedure.hasPermission(serverPlayer, "medicinaltable.open")) {
				// The true argument shows the refusal on the action bar instead of in chat.
				serverPlayer.displayClientMessage(Component.translatable("message.eryndorrp_core.no_permission"), true);
				return InteractionResult.FAIL;
			}

			// Ids keep the order of RECIPES. If no craft node passes, the list is empty but the
			// screen still opens. For example, an output with path "bandage" needs
			// "medicinaltable.craft.bandage".
			List<Integer> allowedRecipes = new ArrayList<>();
			for (CraftMedicalItemMessage.Recipe recipe : CraftMedicalItemMessage.RECIPES) {
				// Same node as the portable table: the output item's registry path.
				ResourceLocation loc = BuiltInRegistries.ITEM.getKey(recipe.output());
				if (CommandPermissionProcedure.hasPermission(serverPlayer, "medicinaltable.craft." + loc.getPath())) {
					allowedRecipes.add(recipe.id());
				}
			}

			// The block position is sent so the crafts are checked against this table.
			PacketDistributor.sendToPlayer(serverPlayer, new OpenMedicinalCraftingMessage(pos, allowedRecipes, false));
		}
		// Gives SUCCESS on the client, which swings the arm, and CONSUME on the server.
		return InteractionResult.sidedSuccess(world.isClientSide());
	}
}
