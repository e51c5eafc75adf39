/*
 * Enforces block locks on the server through NeoForge events, looking up each position in
 * LockManager, which stores one lock id per canonical position. A right-click is handled in order:
 * sneaking on a card reader opens its GUI, then doors next to a reader are refused, then a locked
 * block needs a matching key in a hand or in a held pouch. For a locked door or trapdoor, that key
 * lets the handler toggle the block itself and cancel the vanilla interaction. Breaking a locked
 * block needs the same key unless the player is in creative, and an allowed break deletes the
 * lock. Locked doors and trapdoors opened by a neighbour update are closed again one tick later,
 * and the lock data is reloaded when the server starts.
 */
package fr.belretix.eryndorrpcore.system;

import fr.belretix.eryndorrpcore.block.CardReaderBlock;
import fr.belretix.eryndorrpcore.block.entity.CardReaderBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.network.padlock.PadlockMenuRequestMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registered on the game event bus for the eryndorrp_core mod id; the handlers are static, and the
 * block handlers return at once on the client side.
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public class LockEventHandler {

    @SubscribeEvent
    public static void onServerStart(ServerStartedEvent event) {
        // Reloads both lock files from the current world once the server is running.
        LockManager.loadLocks(event.getServer());
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // Only the server decides: the lock maps are read and the event is cancelled there.
        if (level.isClientSide()) return;

        BlockPos pos = event.getPos();
        BlockState clickedState = level.getBlockState(pos);

        // A sneaking main-hand click on a card reader opens its management GUI, gated by the level
        // the reader stores for the held card's UUID; off-hand events skip this branch.
        if (clickedState.is(EryndorrpCoreModBlocks.CARD_READER.get()) && event.getEntity().isShiftKeyDown() && event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) {
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                ItemStack mainHand = serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
                if (mainHand.is(EryndorrpCoreModItems.CARD_MEDICINE.get())) {
                    // A card without custom data reads as an empty tag, so it has no CardUUID and
                    // is refused below.
                    CustomData cd = mainHand.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                    CompoundTag heldTag = cd.copyTag();
                    
                    boolean authorized = false;
                    if (heldTag.hasUUID("CardUUID")) {
                        java.util.UUID cardUuid = heldTag.getUUID("CardUUID");
                        BlockEntity be = level.getBlockEntity(pos);
                        if (be instanceof CardReaderBlockEntity reader) {
                            // Any stored level of 1 or more is accepted; for example, a card
                            // stored at level 0 gets the refusal message.
                            int playerLvl = reader.getCardLevel(cardUuid);
                            if (playerLvl >= 1) {
                                authorized = true;
                                // The GUI is sent by the reader block itself, and only after the
                                // level check has passed.
                                CardReaderBlock.sendGuiToPlayer(level, pos, serverPlayer);
                            }
                        }
                    }
                    if (!authorized) {
                        serverPlayer.displayClientMessage(Component.literal("§cNiveau 1 (Superviseur) ou 2 (Admin) requis pour voir les logs ou configurer."), true);
                    }
                } else {
                    // Any other main-hand item gets this hint, and the click is still consumed
                    // below.
                    serverPlayer.displayClientMessage(Component.literal("§cTenez votre Carte Médicale en main pour ouvrir le gestionnaire."), true);
                }
                // The click is consumed whether access was granted or not, so the reader's own use
                // and item placement do not run.
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.CONSUME);
                return;
            }
        }

        // Check si c'est une porte adjacente à un lecteur
        if (clickedState.getBlock() instanceof DoorBlock) {
            // A door whose upper or lower half touches a card reader on any of the six faces is
            // refused here, even when the door has no lock.
            boolean hasAdjacentReader = false;
            // The other half is below an upper half and above a lower half; for example, clicking
            // an upper half at y=65 also scans around y=64.
            BlockPos otherHalfPos = clickedState.getValue(DoorBlock.HALF) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER ? pos.below() : pos.above();
            
            for (BlockPos doorPart : new BlockPos[]{pos, otherHalfPos}) {
                for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
                    BlockPos adj = doorPart.relative(direction);
                    if (level.getBlockState(adj).is(EryndorrpCoreModBlocks.CARD_READER.get())) {
                        hasAdjacentReader = true;
                        break;
                    }
                }
                // Leaves the outer loop as soon as the inner loop has found a reader.
                if (hasAdjacentReader) break;
            }

            if (hasAdjacentReader) {
                // The message is shown only for the main-hand event, so one click cannot print it
                // twice; the event is cancelled for either hand.
                if (event.getHand() == InteractionHand.MAIN_HAND) {
                    event.getEntity().displayClientMessage(Component.literal("§cCette porte est sécurisée par un lecteur de carte."), true);
                }
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.FAIL);
                return;
            }
        }

        // A door pair or double chest is locked under one position, so the clicked block is mapped
        // to that canonical position first.
        BlockPos checkPos = LockManager.getCanonicalPos(level, pos);

        if (LockManager.isLocked(level, checkPos)) {
            // This id ties the block to its keys and to its stored name.
            String lockId = LockManager.getLockId(level, checkPos);
            
            // Vérifie s'il a la clef correspondante dans sa pochette
            boolean hasKey = fr.belretix.eryndorrpcore.item.KeyPouchItem.heldPouchHasKey(event.getEntity(), lockId);
            
            // Vérifier aussi la main directe par sécurité si c'est une clé "pure"
            for (InteractionHand hand : InteractionHand.values()) {
                // Both hands are checked, and a matching loose key counts even when the pouch
                // check failed; the first match ends the scan.
                ItemStack stackInHand = event.getEntity().getItemInHand(hand);
                if (stackInHand.is(EryndorrpCoreModItems.KEY.get())) {
                    CustomData customData = stackInHand.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                    CompoundTag tag = customData.copyTag();
                    // The key's LockId must equal the stored id exactly, and a key without that
                    // tag never matches.
                    if (tag.contains("LockId") && tag.getString("LockId").equals(lockId)) {
                        hasKey = true;
                        
                        // Si le joueur sneak (shift) + clic droit avec la clé en main
                        if (event.getEntity().isShiftKeyDown() && event.getEntity() instanceof ServerPlayer serverPlayer) {
                            String doorName = LockManager.getDoorName(lockId);
                            // The client is asked to open the padlock menu with the lock id and
                            // the current name (Porte when none is set); the block is not toggled.
                            PacketDistributor.sendToPlayer(serverPlayer, new PadlockMenuRequestMessage(lockId, doorName));
                            event.setCanceled(true);
                            event.setCancellationResult(InteractionResult.CONSUME);
                            return;
                        }
                        
                        break;
                    }
                }
            }

            // Without a key, every interaction with a locked block is refused, for containers as
            // well as doors.
            if (!hasKey) {
                if (event.getHand() == InteractionHand.MAIN_HAND) {
                    event.getEntity().displayClientMessage(Component.literal("§cCe bloc est verrouillé."), true);
                }
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.FAIL);
                return;
            }

            // A keyholder's door is toggled here instead of by vanilla. A locked block that is
            // neither a door nor a trapdoor falls through uncancelled, so the keyholder gets its
            // normal interaction.
            if (level.getBlockState(checkPos).getBlock() instanceof DoorBlock doorBlock) {
                // Only the main-hand event toggles, so the door changes at most once per click
                // even if the off-hand event also gets here.
                if (event.getHand() == InteractionHand.MAIN_HAND) {
                    BlockState canonState = level.getBlockState(checkPos);
                    // isOpen is read before the toggle and sets both leaves' target and the
                    // message: true means the door is now being closed.
                    boolean isOpen = canonState.getValue(DoorBlock.OPEN);
                    
                    // Ouvre/ferme le battant principal
                    doorBlock.setOpen(event.getEntity(), level, canonState, checkPos, !isOpen);
                    
                    // Vérifie s'il s'agit d'une porte à deux battants (la porte de gauche contrôle la porte de droite)
                    if (canonState.hasProperty(DoorBlock.HINGE) && canonState.getValue(DoorBlock.HINGE) == net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT) {
                        // The canonical leaf is the left-hinged one, so its right-hinged partner
                        // of the same block and facing is searched on both lateral sides. The
                        // first match is set to the same target state.
                        net.minecraft.core.Direction facing = canonState.getValue(DoorBlock.FACING);
                        for (net.minecraft.core.Direction lateral : new net.minecraft.core.Direction[]{facing.getClockWise(), facing.getCounterClockWise()}) {
                            BlockPos partnerPos = checkPos.relative(lateral);
                            BlockState partnerState = level.getBlockState(partnerPos);
                            if (partnerState.getBlock() == canonState.getBlock() && partnerState.hasProperty(DoorBlock.HINGE) && partnerState.getValue(DoorBlock.HINGE) == net.minecraft.world.level.block.state.properties.DoorHingeSide.RIGHT && partnerState.getValue(DoorBlock.FACING) == facing) {
                                // On ouvre/ferme le partenaire avec la même logique
                                doorBlock.setOpen(event.getEntity(), level, partnerState, partnerPos, !isOpen);
                                // Only one partner leaf is toggled.
                                break;
                            }
                        }
                    }
                    
                    String doorName = LockManager.getDoorName(lockId);
                    // Blank names and the default Porte give no message; for example, opening a
                    // lock named Cellar shows "Vous avez ouvert : Cellar" in green, and closing it
                    // shows red.
                    if (doorName != null && !doorName.equals("Porte") && !doorName.isBlank()) {
                        String color = isOpen ? "§c" : "§a";
                        event.getEntity().displayClientMessage(Component.literal(color + "Vous avez " + (isOpen ? "fermé" : "ouvert") + " : " + doorName), true);
                    }
                }
                // The off-hand event is cancelled with CONSUME as well, so vanilla never toggles a
                // locked door a second time.
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.CONSUME);
                return;
            } else if (level.getBlockState(checkPos).getBlock() instanceof net.minecraft.world.level.block.TrapDoorBlock trapDoorBlock) {
                if (event.getHand() == InteractionHand.MAIN_HAND) {
                    BlockState canonState = level.getBlockState(checkPos);
                    // Trapdoors are toggled by writing OPEN directly with flag 2 (update clients),
                    // followed by the water tick and the sound the block's own toggle would
                    // produce.
                    boolean isOpen = canonState.getValue(net.minecraft.world.level.block.TrapDoorBlock.OPEN);
                    boolean targetOpen = !isOpen;
                    
                    BlockState newState = canonState.setValue(net.minecraft.world.level.block.TrapDoorBlock.OPEN, targetOpen);
                    level.setBlock(checkPos, newState, 2);
                    
                    // A waterlogged trapdoor gets a water tick scheduled, so the water in it is
                    // updated after the state change.
                    if (newState.getValue(net.minecraft.world.level.block.TrapDoorBlock.WATERLOGGED)) {
                        level.scheduleTick(checkPos, net.minecraft.world.level.material.Fluids.WATER, net.minecraft.world.level.material.Fluids.WATER.getTickDelay(level));
                    }
                    
                    // Gestion du son via notre Mixin
                    ((fr.belretix.eryndorrpcore.mixin.client.TrapDoorBlockInvoker) trapDoorBlock).callPlaySound(event.getEntity(), level, checkPos, targetOpen);
                    
                    String doorName = LockManager.getDoorName(lockId);
                    if (doorName != null && !doorName.equals("Porte") && !doorName.isBlank()) {
                        String color = isOpen ? "§c" : "§a";
                        event.getEntity().displayClientMessage(Component.literal(color + "Vous avez " + (isOpen ? "fermé" : "ouvert") + " : " + doorName), true);
                    }
                }
                // Consumed for either hand, so vanilla does not toggle the trapdoor again after
                // the change above.
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.CONSUME);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The event supplies a LevelAccessor, hence the cast to reach dimension and server data.
        Level level = (Level) event.getLevel();
        if (level.isClientSide()) return;

        BlockPos pos = event.getPos();
        event.getState();
        
        // Breaking either half of a door pair or double chest is checked against the single
        // canonical lock.
        BlockPos checkPos = LockManager.getCanonicalPos(level, pos);

        if (LockManager.isLocked(level, checkPos)) {
            // Creative players skip the key check but still remove the lock below.
            if (!event.getPlayer().isCreative()) {
                String lockId = LockManager.getLockId(level, checkPos);
                // Unlike right-clicks, only a loose key in the main hand counts here, besides the
                // pouch.
                ItemStack handItem = event.getPlayer().getMainHandItem();
                boolean hasKey = fr.belretix.eryndorrpcore.item.KeyPouchItem.heldPouchHasKey(event.getPlayer(), lockId);
                if (handItem.is(EryndorrpCoreModItems.KEY.get())) {
                    CustomData customData = handItem.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                    net.minecraft.nbt.CompoundTag tag = customData.copyTag();
                    if (tag.contains("LockId") && tag.getString("LockId").equals(lockId)) {
                        hasKey = true;
                    }
                }

                if (!hasKey) {
                    // Cancelling keeps the block and its lock entry in place.
                    event.setCanceled(true);
                    event.getPlayer().displayClientMessage(Component.literal("§cVous ne pouvez pas casser un bloc verrouillé."), true);
                    return;
                }
            }
            // An allowed break deletes the lock and rewrites the lock file, so a block placed
            // later at the same spot starts unlocked.
            LockManager.unlockBlock(level, checkPos);
        }
    }

    @SubscribeEvent
    public static void onNeighborNotify(net.neoforged.neoforge.event.level.BlockEvent.NeighborNotifyEvent event) {
        Level level = (Level) event.getLevel();
        if (level.isClientSide()) return;

        // On vérifie les faces concernées par la mise à jour
        for (net.minecraft.core.Direction dir : event.getNotifiedSides()) {
            // Each notified side points at a neighbour of the changed block; a door or trapdoor
            // there may just have been opened by redstone.
            BlockPos checkPos = event.getPos().relative(dir);
            BlockState state = level.getBlockState(checkPos);
            
            if (state.getBlock() instanceof DoorBlock) {
                // The lock is looked up at the canonical leaf, even when the notified block is the
                // partner leaf or the upper half.
                BlockPos doorPos = LockManager.getCanonicalPos(level, checkPos);
                if (LockManager.isLocked(level, doorPos)) {
                    // The check waits one tick, so the state read below is the one after the door
                    // has reacted to the update.
                    fr.belretix.eryndorrpcore.EryndorrpCoreMod.queueServerWork(1, () -> {
                        // On revérifie l'état final de la porte après 1 tick
                        BlockState currentState = level.getBlockState(doorPos);
                        // Only a door that is still open after the tick is closed, with no player
                        // as the cause.
                        if (currentState.getBlock() instanceof DoorBlock && currentState.getValue(DoorBlock.OPEN)) {
                            // On la ferme de nouveau si elle a été ouverte par le mouvement ou redstone
                            ((DoorBlock) currentState.getBlock()).setOpen(null, level, currentState, doorPos, false);
                        }
                        // Le battant touché (ex. battant droit d'une double porte) est refermé aussi
                        BlockState leafState = level.getBlockState(checkPos);
                        // When checkPos equals doorPos, that door was closed just above, so OPEN
                        // is already false and nothing more happens.
                        if (leafState.getBlock() instanceof DoorBlock leafDoor && leafState.getValue(DoorBlock.OPEN)) {
                            leafDoor.setOpen(null, level, leafState, checkPos, false);
                        }
                    });
                }
            } else if (state.getBlock() instanceof net.minecraft.world.level.block.TrapDoorBlock) {
                // A trapdoor is neither a door nor a chest, so the canonical position is the
                // notified position itself.
                BlockPos trapPos = LockManager.getCanonicalPos(level, checkPos);
                if (LockManager.isLocked(level, trapPos)) {
                    fr.belretix.eryndorrpcore.EryndorrpCoreMod.queueServerWork(1, () -> {
                        // Re-reads after the tick; a trapdoor that is already closed, or no longer
                        // a trapdoor, is left as it is.
                        BlockState currentState = level.getBlockState(trapPos);
                        net.minecraft.world.level.block.Block currentBlock = currentState.getBlock();
                        if (currentBlock instanceof net.minecraft.world.level.block.TrapDoorBlock trapDoor) {
                            if (currentState.getValue(net.minecraft.world.level.block.TrapDoorBlock.OPEN)) {
                                // On la ferme de nouveau
                                level.setBlock(trapPos, currentState.setValue(net.minecraft.world.level.block.TrapDoorBlock.OPEN, false), 2);
                                if (currentState.getValue(net.minecraft.world.level.block.TrapDoorBlock.WATERLOGGED)) {
                                    level.scheduleTick(trapPos, net.minecraft.world.level.material.Fluids.WATER, net.minecraft.world.level.material.Fluids.WATER.getTickDelay(level));
                                }
                                // Son de fermeture passif, sans joueur
                                ((fr.belretix.eryndorrpcore.mixin.client.TrapDoorBlockInvoker) trapDoor).callPlaySound(null, level, trapPos, false);
                            }
                        }
                    });
                }
            }
        }
    }}
