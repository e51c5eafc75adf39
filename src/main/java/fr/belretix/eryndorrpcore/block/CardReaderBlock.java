/*
 * Implements a metal card reader block that checks medical cards against the list kept by its
 * block entity and works the doors next to it. When a medical card is used on the server, the card
 * first gets a persistent UUID if it has none. The reader then either enrols it (in add mode, or
 * as the first card on an empty reader) or checks it. An authorized scan writes a timestamped log
 * line on the reader, toggles the neighbouring doors and, when a door opens, starts the reader's
 * auto-close timer. Names shown and logged come from the player's active roleplay profile, with
 * fallbacks, and the block entity is ticked through getTicker.
 */
package fr.belretix.eryndorrpcore.block;

import fr.belretix.eryndorrpcore.block.entity.CardReaderBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.network.cardreader.CardReaderActionMessage;
import fr.belretix.eryndorrpcore.system.LockManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class CardReaderBlock extends Block implements EntityBlock {
    
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public CardReaderBlock() {
        super(BlockBehaviour.Properties.of()
            .strength(2.0F)
            .sound(SoundType.METAL)
            .requiresCorrectToolForDrops()
        );
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the opposite of the placer's horizontal look direction, so the reader's front faces
        // the player who placed it; a player looking north produces FACING = SOUTH.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CardReaderBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns the block entity's static tick only when the requested type is the card reader
        // type, so no ticker is attached for any other type.
        return type == EryndorrpCoreModBlockEntities.CARD_READER.get() ? CardReaderBlockEntity::tick : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only a medical card used while not sneaking is handled here; sneaking, or holding any
        // other item, falls through to the base behaviour at the end.
        if (stack.is(EryndorrpCoreModItems.CARD_MEDICINE.get()) && !player.isSecondaryUseActive()) {
            // All reader state changes and messages happen on the server; the client only receives
            // the sided success result below.
            if (!level.isClientSide) {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof CardReaderBlockEntity reader) {
                    
                    // Works on a copy of the card's custom data, and writes the copy back to the
                    // stack only when a new UUID is minted, so a card keeps one identity across
                    // all later scans.
                    CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                    CompoundTag tag = customData.copyTag();
                    UUID cardUuid;

                    if (!tag.hasUUID("CardUUID")) {
                        cardUuid = UUID.randomUUID();
                        tag.putUUID("CardUUID", cardUuid);
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                        player.getInventory().setChanged();
                    } else {
                        cardUuid = tag.getUUID("CardUUID");
                    }

                    // Add mode takes priority over a normal scan: the card is enrolled with a
                    // third argument of 0 instead of being checked for access, and no door is
                    // touched.
                    if (reader.isInAddMode()) {
                        if (reader.isAuthorized(cardUuid)) {
                            player.displayClientMessage(Component.literal("§e[Lecteur] Cette carte est déjà autorisée."), true);
                        } else {
                            // The enrolment name falls back from the active character profile to
                            // the account name when the profile name is missing or blank.
                            String rpName = getActiveRoleplayName(player);
                            if (rpName == null || rpName.isBlank()) {
                                rpName = player.getName().getString();
                            }
                            reader.addCard(cardUuid, rpName, 0);
                            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 1.0F, 1.2F);
                            player.displayClientMessage(Component.literal("§a[Lecteur] Carte de §e" + rpName + "§a ajoutée !"), true);
                        }
                        return ItemInteractionResult.sidedSuccess(true);
                    }

                    // An empty reader enrols the first card scanned, with a third argument of 2,
                    // instead of refusing it; after that, any card must already be authorized.
                    if (!reader.hasAnyCard()) {
                        String rpName = getActiveRoleplayName(player);
                        if (rpName == null || rpName.isBlank()) {
                            rpName = player.getName().getString();
                        }
                        reader.addCard(cardUuid, rpName, 2);
                        level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 1.0F, 1.0F);
                        player.displayClientMessage(Component.literal("§a[Lecteur] Carte enregistrée avec succès !"), true);
                    } else {
                        if (reader.isAuthorized(cardUuid)) {
                            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.BLOCKS, 1.0F, 1.2F);
                            player.displayClientMessage(Component.literal("§a[Lecteur] Accès autorisé."), true);
                            
                            // For the log, the name falls back one step further than on enrolment:
                            // active profile name, then the card's non-blank RoleplayName tag,
                            // then the account name.
                            String rpName = getActiveRoleplayName(player);
                            if (rpName == null || rpName.isBlank()) {
                                rpName = tag.contains("RoleplayName") && !tag.getString("RoleplayName").isBlank() 
                                        ? tag.getString("RoleplayName") : player.getName().getString();
                            }
                            // The optional CardName is appended in grey parentheses; a missing or
                            // blank name adds nothing to the log line.
                            String cardLabel = tag.contains("CardName") && !tag.getString("CardName").isBlank() 
                                    ? " §7(" + tag.getString("CardName") + ")" : "";
                            
                            // Uses the server's default time zone and has no year, for example
                            // 05/03 14:07:09.
                            String timeStr = new SimpleDateFormat("dd/MM HH:mm:ss").format(new Date());
                            reader.addLogEntry("§7[" + timeStr + "] §a" + rpName + cardLabel);
                            
                            toggleAdjacentDoorsAndScheduleClose(level, pos, player, reader);
                        } else {
                            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1.0F, 0.6F);
                            player.displayClientMessage(Component.literal("§c[Lecteur] Accès refusé."), true);
                        }
                    }
                }
            }
            // Returned on both sides, so the card use is consumed and the base interaction is
            // skipped.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            // An empty hand only prompts the player to scan the medical card; nothing on the
            // reader changes.
            player.displayClientMessage(Component.literal("§cVeuillez scanner votre Carte Médicale."), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Opens the reader screen for a server player by delegating to the network message; does
     * nothing if the block at pos no longer has a reader entity.
     */
    public static void sendGuiToPlayer(net.minecraft.world.level.Level world, BlockPos pos, net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.world.level.block.entity.BlockEntity be = world.getBlockEntity(pos);
        if (be instanceof CardReaderBlockEntity reader) {
            CardReaderActionMessage.sendGui(world, pos, reader, player);
        }
    }

    /**
     * Checks all six neighbours, including above and below. Each one is passed through
     * LockManager.getCanonicalPos before the door test, so the position toggled may differ from
     * the neighbour itself.
     */
    private void toggleAdjacentDoorsAndScheduleClose(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, CardReaderBlockEntity reader) {
        for (Direction direction : Direction.values()) {
            BlockPos adjacentPos = pos.relative(direction);
            BlockPos canonPos = LockManager.getCanonicalPos(level, adjacentPos);
            BlockState canonState = level.getBlockState(canonPos);
            Block block = canonState.getBlock();
            
            if (block instanceof DoorBlock doorBlock) {
                boolean isOpen = canonState.getValue(DoorBlock.OPEN);
                // Toggles rather than always opening, so a scan next to an already open door
                // closes it.
                boolean targetOpenState = !isOpen;
                
                doorBlock.setOpen(player, level, canonState, canonPos, targetOpenState);
                
                // A left-hinged door looks on both lateral sides for a right-hinged partner of the
                // same block with the same facing, treats the pair as a double door and sets the
                // partner to the same target state; the first match ends the search.
                if (canonState.hasProperty(DoorBlock.HINGE)) {
                    DoorHingeSide hinge = canonState.getValue(DoorBlock.HINGE);
                    if (hinge == DoorHingeSide.LEFT) {
                        Direction facing = canonState.getValue(DoorBlock.FACING);
                        Direction[] neighbors = {facing.getClockWise(), facing.getCounterClockWise()};
                        for (Direction lateral : neighbors) {
                            BlockPos partnerPos = canonPos.relative(lateral);
                            BlockState partnerState = level.getBlockState(partnerPos);
                            if (partnerState.getBlock() == canonState.getBlock() &&
                                partnerState.hasProperty(DoorBlock.HINGE) &&
                                partnerState.getValue(DoorBlock.HINGE) == DoorHingeSide.RIGHT &&
                                partnerState.getValue(DoorBlock.FACING) == facing) {
                                doorBlock.setOpen(player, level, partnerState, partnerPos, targetOpenState);
                                break;
                            }
                        }
                    }
                }
                
                // Only an opening starts the reader's auto-close timer, passing 60 and the
                // canonical position of the door toggled; the partner door gets no timer of its
                // own here.
                if (targetOpenState) {
                    reader.startAutoCloseTimer(canonPos, 60);
                }
            }
        }
    }

    @Nullable
    private static String getActiveRoleplayName(net.minecraft.world.entity.player.Player player) {
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            net.minecraft.nbt.CompoundTag data = serverPlayer.getPersistentData();
            if (!data.hasUUID("eryndorrp:active_profile")) return null;
            java.util.UUID activeId = data.getUUID("eryndorrp:active_profile");
            java.util.List<fr.belretix.eryndorrpcore.profile.CharacterProfile> profiles = fr.belretix.eryndorrpcore.profile.ProfileService.getPlayerProfiles(serverPlayer);
            for (fr.belretix.eryndorrpcore.profile.CharacterProfile profile : profiles) {
                if (profile.profileId().equals(activeId)) {
                    return profile.roleplayName();
                }
            }
        }
        return null;
    }

}
