/*
 * Gives operators a single-stack tool for managing deposit blocks. Clicking a deposit block either
 * regenerates an empty deposit, or acts on an active one: sneaking empties it, a plain click
 * inspects it. Clicking in the air either opens the admin hub or runs a local radar that counts
 * deposits. Use requires permission level 2 or creative mode, and every world change is made on
 * the server only. Inspection and radar read the server-wide reserve from GlobalResourceData. The
 * public static cycleDepositType swaps a deposit for the next type in a fixed rotation and starts
 * the regeneration timer when the result is empty.
 */
package fr.belretix.eryndorrpressources.item;

import fr.belretix.eryndorrpressources.admin.AdminHubServerHandler;
import fr.belretix.eryndorrpressources.block.DepositBlock;
import fr.belretix.eryndorrpressources.block.entity.EmptyDepositBlockEntity;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.mining.GlobalResourceData;
import fr.belretix.eryndorrpressources.mining.MiningServerHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Outil d'Administration "Manager de Gisements" (Operator Only).
 * Permet de :
 * 1. Cliquer-droit sur un gisement vide -> Régénère immédiatement.
 * 2. Cliquer-droit sur un gisement actif -> Inspecte le gisement et la réserve globale.
 * 3. Shift + Clic-droit sur un gisement actif -> Vide le gisement et relance la minuterie de régénération.
 * 4. Clic-droit en l'air -> Affiche un radar des gisements alentours (rayon de 32 blocs).
 * 5. Shift + Clic-droit en l'air -> Ouvre le hub d'administration.
 */
public class DepositManagerItem extends Item {

    /**
     * One per stack, epic rarity, and fire resistant, so a dropped tool survives fire and lava.
     */
    public DepositManagerItem() {
        super(new Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    /** Vrai si le bloc est un gisement, vide ou actif */
    public static boolean isAnyDeposit(BlockState state) {
        // Both tests are delegated to MiningServerHandler, so what counts as a deposit is decided
        // there; a state matching neither returns false.
        return MiningServerHandler.isEmptyDeposit(state) || MiningServerHandler.isActiveDeposit(state);
    }

    /** Retourne le gisement suivant dans la rotation des types */
    private static Block getNextDepositBlock(Block currentBlock) {
        // The rotation runs EMPTY_STONE, COAL_STONE, IRON_STONE, BLACK_STONE, GOLD_BLACK_STONE,
        // EMPTY_COBALT_STONE, COBALT_STONE, EMPTY_RED_COBALT_STONE, RED_COBALT_STONE; each check
        // compares block identity.
        if (currentBlock == ModBlocks.EMPTY_STONE.get()) return ModBlocks.COAL_STONE.get();
        if (currentBlock == ModBlocks.COAL_STONE.get()) return ModBlocks.IRON_STONE.get();
        if (currentBlock == ModBlocks.IRON_STONE.get()) return ModBlocks.BLACK_STONE.get();
        if (currentBlock == ModBlocks.BLACK_STONE.get()) return ModBlocks.GOLD_BLACK_STONE.get();
        if (currentBlock == ModBlocks.GOLD_BLACK_STONE.get()) return ModBlocks.EMPTY_COBALT_STONE.get();
        if (currentBlock == ModBlocks.EMPTY_COBALT_STONE.get()) return ModBlocks.COBALT_STONE.get();
        if (currentBlock == ModBlocks.COBALT_STONE.get()) return ModBlocks.EMPTY_RED_COBALT_STONE.get();
        if (currentBlock == ModBlocks.EMPTY_RED_COBALT_STONE.get()) return ModBlocks.RED_COBALT_STONE.get();
        // RED_COBALT_STONE and any block outside the chain restart at EMPTY_STONE, so repeated
        // calls loop through nine types.
        return ModBlocks.EMPTY_STONE.get(); // Cycle par défaut
    }

    /** Transforme un gisement vers son type de cycle suivant et initialise le timer si c'est à l'état vide */
    public static void cycleDepositType(ServerLevel sl, BlockPos pos, BlockState currentState, ServerPlayer player) {
        // Facing is read before the block is replaced so the new deposit keeps its orientation; a
        // state without FACING falls back to UP, which is applied only if the next block has the
        // property.
        Direction facing = currentState.hasProperty(DepositBlock.FACING) ? currentState.getValue(DepositBlock.FACING) : Direction.UP;
        Block nextBlock = getNextDepositBlock(currentState.getBlock());
        BlockState nextState = nextBlock.defaultBlockState();
        if (nextState.hasProperty(DepositBlock.FACING)) {
            nextState = nextState.setValue(DepositBlock.FACING, facing);
        }

        // Flag 3 notifies neighbours and sends the change to clients; placing the block creates
        // its new block entity, so the timer lookup below must come after this call.
        sl.setBlock(pos, nextState, 3);

        // Initialiser le timer si c'est un bloc vide
        if (MiningServerHandler.isEmptyDeposit(nextState) && sl.getBlockEntity(pos) instanceof EmptyDepositBlockEntity be) {
            be.initRegenTimer();
        }

        sl.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 1.0f, 1.2f);
        player.sendSystemMessage(Component.literal("§6[Admin] §7Gisement modifié en : §e" + nextBlock.getName().getString()));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // A context with no player passes, so the default item behaviour runs.
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;

        // Needs permission level 2 or creative mode; refused players get an action-bar message and
        // the block is left untouched.
        if (!player.hasPermissions(2) && !player.isCreative()) {
            player.displayClientMessage(Component.literal("§c❌ Permission administrateur requise."), true);
            return InteractionResult.FAIL;
        }

        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);

        // 1. Régénérer un gisement vide immédiatement
        if (MiningServerHandler.isEmptyDeposit(state)) {
            // World changes happen only on the server; the client still reports success so the
            // hand swings.
            if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                EmptyDepositBlockEntity.regenerateDeposit((ServerLevel) level, pos, state);
                sp.sendSystemMessage(Component.literal("§a✨ [Admin] Gisement régénéré immédiatement avec succès !"));
            }
            // sidedSuccess yields SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        // 2. Opérations sur un gisement actif
        if (MiningServerHandler.isActiveDeposit(state)) {
            if (player.isShiftKeyDown()) {
                // Shift + clic droit : Vider le gisement (forcer la régénération)
                if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                    Direction facing = state.hasProperty(DepositBlock.FACING) ? state.getValue(DepositBlock.FACING) : Direction.UP;
                    Block emptyBlock;
                    // Each active type maps to an emptied form: GOLD_BLACK_STONE to BLACK_STONE,
                    // COBALT_STONE to EMPTY_COBALT_STONE, RED_COBALT_STONE to
                    // EMPTY_RED_COBALT_STONE, and every other active deposit to EMPTY_STONE.
                    if (state.is(ModBlocks.GOLD_BLACK_STONE.get())) {
                        emptyBlock = ModBlocks.BLACK_STONE.get();
                    } else if (state.is(ModBlocks.COBALT_STONE.get())) {
                        emptyBlock = ModBlocks.EMPTY_COBALT_STONE.get();
                    } else if (state.is(ModBlocks.RED_COBALT_STONE.get())) {
                        emptyBlock = ModBlocks.EMPTY_RED_COBALT_STONE.get();
                    } else {
                        emptyBlock = ModBlocks.EMPTY_STONE.get();
                    }

                    BlockState emptyState = emptyBlock.defaultBlockState();
                    if (emptyState.hasProperty(DepositBlock.FACING)) {
                        emptyState = emptyState.setValue(DepositBlock.FACING, facing);
                    }

                    level.setBlock(pos, emptyState, 3);
                    // Run after setBlock so the timer lands on the newly created block entity; a
                    // replacement without an EmptyDepositBlockEntity gets no timer.
                    if (level.getBlockEntity(pos) instanceof EmptyDepositBlockEntity be) {
                        be.initRegenTimer();
                    }

                    level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 1.2f);

                    // This only sets the chat text, 1h for the red cobalt form and 30m for all
                    // others; the real delay is whatever initRegenTimer sets.
                    String timeDesc = (emptyBlock == ModBlocks.EMPTY_RED_COBALT_STONE.get()) ? "1h" : "30m";
                    sp.sendSystemMessage(Component.literal("§c⚠️ [Admin] Gisement vidé et minuterie réinitialisée (" + timeDesc + ")."));
                }
                return InteractionResult.sidedSuccess(level.isClientSide());
            } else {
                // Clic droit simple : Inspecter le gisement
                if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                    // The required tier number is turned into a display name for the
                    // minimum-pickaxe line.
                    int reqTier = MiningServerHandler.getRequiredTier(state);
                    String tierName = MiningServerHandler.getTierName(reqTier);
                    Direction facing = state.hasProperty(DepositBlock.FACING) ? state.getValue(DepositBlock.FACING) : Direction.UP;

                    // Reserve figures come from server-wide data, so every deposit shows the same
                    // reserve, status and delay multiplier.
                    GlobalResourceData data = GlobalResourceData.get(sp.serverLevel().getServer());
                    
                    sp.sendSystemMessage(Component.literal(
                        "§6[Admin Inspection] §e" + state.getBlock().getName().getString() + "\n" +
                        "§7• Orientation : §f" + facing + "\n" +
                        "§7• Pioche minimale : §b" + tierName + " ou supérieure\n" +
                        "§7• Coordonnées : §8" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "\n" +
                        "§7• Réserve globale : " + data.getReserveColor() + data.getFormattedReserve() + " §8(" + data.getStatusLabel() + " - Délai : " + data.getFormattedMultiplier() + ")"
                    ));
                    level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.6f);
                }
                return InteractionResult.sidedSuccess(level.isClientSide());
            }
        }

        // Clicks on non-deposit blocks fall through to the default item behaviour.
        return super.useOn(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Same permission gate as useOn, so the refusal shows on the action bar and no scan or hub
        // opens.
        if (!player.hasPermissions(2) && !player.isCreative()) {
            player.displayClientMessage(Component.literal("§c❌ Permission administrateur requise."), true);
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }

        // Sneaking opens the hub, otherwise the radar runs; both happen only on the server.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            if (player.isShiftKeyDown()) {
                // Ouvrir le Hub d'administration centralisé
                AdminHubServerHandler.openHub(sp);
            } else {
                // Radar simple en l'air (scan local et affichage de la réserve globale)
                runRadarScan((ServerLevel) level, sp);
            }
        }

        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    /** Exécute un scan sur un rayon de 32 blocs depuis le joueur et notifie l'admin */
    private static void runRadarScan(ServerLevel level, ServerPlayer player) {
        // Both counts are centred on the block the player stands in.
        BlockPos center = player.blockPosition();
        int radius = 32;
        int emptyCount = 0;
        int activeCount = 0;

        // Compte les gisements vides parmi les block entities des chunks chargés dans le rayon
        int chunkRadius = (radius + 15) / 16;
        ChunkPos centerChunk = new ChunkPos(center);
        for (int cx = centerChunk.x - chunkRadius; cx <= centerChunk.x + chunkRadius; cx++) {
            for (int cz = centerChunk.z - chunkRadius; cz <= centerChunk.z + chunkRadius; cz++) {
                // Unloaded chunks are skipped rather than loaded, so deposits in them add nothing
                // to the count.
                if (!level.hasChunk(cx, cz)) continue;
                LevelChunk chunk = level.getChunk(cx, cz);
                for (BlockPos bePos : chunk.getBlockEntitiesPos()) {
                    // A spherical test: distSqr is compared with 32 * 32 = 1024, cast to double to
                    // match distSqr.
                    if (bePos.distSqr(center) <= (double) radius * radius) {
                        BlockState bs = chunk.getBlockState(bePos);
                        // This test matches only EMPTY_STONE, so other empty variants such as the
                        // cobalt forms are not counted.
                        if (bs.is(ModBlocks.EMPTY_STONE.get())) {
                            emptyCount++;
                        }
                    }
                }
            }
        }

        // Scan des gisements actifs par pas de 3 blocs (hauteur limitée à ±16)
        for (int x = -radius; x <= radius; x += 3) {
            for (int y = -16; y <= 16; y += 3) {
                for (int z = -radius; z <= radius; z += 3) {
                    BlockPos p = center.offset(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (MiningServerHandler.isActiveDeposit(s)) {
                        activeCount++;
                    }
                }
            }
        }

        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        // The sound is sent only to the scanning admin, not to nearby players.
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.4f);
        player.sendSystemMessage(Component.literal(
            "§6=== Radar des Gisements (Rayon " + radius + ") ===\n" +
            "§7• Gisements épuisés : §e" + emptyCount + "\n" +
            "§7• Gisements actifs détectés : §a" + activeCount + "\n" +
            "§7• Réserve géologique globale : " + data.getReserveColor() + data.getFormattedReserve() + " §8(" + data.getStatusLabel() + " - Délai : " + data.getFormattedMultiplier() + ")"
        ));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The lines are literal strings with § formatting codes, so they read the same in every
        // client language.
        tooltip.add(Component.literal("§6Outil d'administration des gisements"));
        tooltip.add(Component.literal("§e• Clic gauche sur filon §7: Alterner le type (cycle)"));
        tooltip.add(Component.literal("§e• Clic droit sur filon vide §7: Forcer la régénération"));
        tooltip.add(Component.literal("§e• Shift + Clic droit §7: Vider le filon"));
        tooltip.add(Component.literal("§e• Clic droit simple §7: Inspecter le filon & réserve"));
        tooltip.add(Component.literal("§e• Clic droit en l'air §7: Radar & Réserve géologique"));
        tooltip.add(Component.literal("§e• Shift + Clic droit en l'air §7: Ouvrir le Centre de Contrôle"));
        tooltip.add(Component.literal("§8Réservé aux OP / Staff (Op 2)"));
    }
}
