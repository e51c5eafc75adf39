/*
 * A metal block that turns its front toward the placing player and keeps a default ticket use
 * count in its state (MAX_USES, 1 to 20, default 5). An empty-hand click only shows a hint. A
 * click with an iron or gold ticket makes the server read the ticket's custom data and check the
 * ticket's roleplay name against the block entity's list of allowed names. The server also checks
 * the player's manage permission, then sends all of this to that player alone in a prompt request
 * message.
 */
package fr.belretix.eryndorrpcore.block;

import fr.belretix.eryndorrpcore.block.entity.TicketValidatorBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorPromptRequestMessage;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class TicketValidatorBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Block state, not ticket data: it is the fallback for both the remaining and the maximum
     * count when a ticket has no such tags.
     */
    public static final IntegerProperty MAX_USES = IntegerProperty.create("max_uses", 1, 20);

    public TicketValidatorBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(2.0f)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops());
        
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(MAX_USES, 5));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new TicketValidatorBlockEntity(pPos, pState);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the player's look direction, so the front faces the player: looking north
        // places the block facing south.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MAX_USES);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The hint goes only from the server; the true flag shows it above the hotbar instead of
        // in chat.
        if (!world.isClientSide()) {
            player.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket_validator.hold_ticket"), true);
        }
        // Returns SUCCESS on the client so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(world.isClientSide());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only the two ticket items are handled; any other item passes to the default interaction,
        // which falls back to useWithoutItem and its hint.
        if (stack.getItem() == EryndorrpCoreModItems.IRON_TICKET.get() || stack.getItem() == EryndorrpCoreModItems.GOLD_TICKET.get()) {
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                CustomData customData = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                // Reads from a copy of the custom data, so nothing here writes back to the stack.
                CompoundTag tag = customData.copyTag();
                
                // An unnamed ticket gets this literal placeholder, and that placeholder is what
                // gets checked against the allowed names.
                String ownerName = tag.contains("RoleplayName") ? tag.getString("RoleplayName") : "Non assigné";
                // With MAX_USES 5 and a ticket that has neither tag, remaining and max both come
                // out as 5.
                int remaining = tag.contains("RemainingUtilisation") ? tag.getInt("RemainingUtilisation") : state.getValue(MAX_USES);
                int max = tag.contains("MaxUtilisation") ? tag.getInt("MaxUtilisation") : state.getValue(MAX_USES);

                // Allowed by default: with no validator block entity or an empty name list, every
                // ticket passes.
                boolean isAllowed = true;
                BlockEntity be = world.getBlockEntity(pos);
                // Starts as an empty list so the message always carries a list, even without a
                // block entity.
                java.util.List<String> names = new java.util.ArrayList<>();
                if (be instanceof TicketValidatorBlockEntity validator) {
                    names = validator.getAllowedNames();
                    if (!names.isEmpty()) {
                        isAllowed = validator.isAllowed(ownerName);
                    }
                }

                boolean isAdmin = CommandPermissionProcedure.hasPermission(serverPlayer, "ticketvalidator.manage");

                // The server does not act on the ticket here; the client gets the position, owner,
                // counts, both flags and the name list to build its prompt.
                PacketDistributor.sendToPlayer(serverPlayer, new TicketValidatorPromptRequestMessage(
                    pos, ownerName, remaining, max, isAllowed, isAdmin, names
                ));
            }
            return ItemInteractionResult.sidedSuccess(world.isClientSide());
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
