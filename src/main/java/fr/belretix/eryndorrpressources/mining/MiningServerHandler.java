/*
 * Runs the server side of a deposit mining minigame. Vanilla block breaking is replaced for
 * deposit blocks: left clicks, breaks and right clicks on them are intercepted. A valid break is
 * cancelled and turned into a per-player MiningSession, with a MiningStartPayload sent to that
 * player. handleMiningResult later consumes that session, swaps the block for its depleted
 * variant, updates GlobalResourceData and hands out rewards scaled by score. Red cobalt deposits
 * must first be heated with flint and steel or a fire charge. Heat expiry times live in a shared
 * static map that isDepositHeated checks and the server tick sweeps every 10 ticks for visual
 * effects and expiry. Sessions and heat are static, so they are shared by every level and every
 * player.
 */
package fr.belretix.eryndorrpressources.mining;

import fr.belretix.eryndorrpressources.block.entity.EmptyDepositBlockEntity;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.network.MiningStartPayload;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class MiningServerHandler {

    /**
     * Snapshot taken when a minigame starts. The timestamp is wall-clock milliseconds and is read
     * twice: for the 1200 ms duplicate-start guard and for the 35 s result deadline. The pos and
     * depositId let the result be checked against the block still present.
     */
    public record MiningSession(
            ServerPlayer player,
            int gameMode,
            BlockPos pos,
            BlockState state,
            String depositId,
            int pickaxeTier,
            int fortuneLevel,
            long timestamp
    ) {}

    /**
     * At most one session per player UUID. A newer start overwrites an older one once 1200 ms have
     * passed. An entry is removed only in handleMiningResult, so a session that never gets a
     * result stays until the same player starts another.
     */
    private static final Map<UUID, MiningSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();
    /**
     * Maps a deposit position to the wall-clock millisecond at which its heat ends. The key
     * carries no level, so the tick sweep looks the position up in every loaded level.
     */
    private static final java.util.Map<net.minecraft.core.BlockPos, Long> HEATED_DEPOSITS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Heat counts while the current time is at or before the expiry. Example: heated at t=1000 for
     * 60000 ms, this returns true up to t=61000 and false from t=61001. An expired entry is
     * removed here as it is found, independently of the tick sweep.
     */
    public static boolean isDepositHeated(net.minecraft.core.BlockPos pos) {
        Long exp = HEATED_DEPOSITS.get(pos);
        if (exp == null) return false;
        if (System.currentTimeMillis() > exp) {
            HEATED_DEPOSITS.remove(pos);
            return false;
        }
        return true;
    }

    /**
     * Re-heating overwrites the expiry instead of adding to it, so heating twice gives a full
     * fresh duration, not a doubled one. Effects are centred on the block, and passing a null
     * player to playSound makes it audible to every nearby player.
     */
    public static void heatDeposit(ServerLevel level, net.minecraft.core.BlockPos pos, long durationMs) {
        // immutable() is used because a mutable BlockPos key could change after insertion and no
        // longer be found by equals or hashCode.
        HEATED_DEPOSITS.put(pos.immutable(), System.currentTimeMillis() + durationMs);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                net.minecraft.sounds.SoundEvents.FLINTANDSTEEL_USE, net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                net.minecraft.sounds.SoundEvents.FIRECHARGE_USE, net.minecraft.sounds.SoundSource.BLOCKS, 0.9f, 1.20f);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                net.minecraft.sounds.SoundEvents.CAMPFIRE_CRACKLE, net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
        
        // A one-off burst of 30 flames, 15 smoke and 6 lava particles around the block centre
        // marks the start of heating.
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                pos.getX() + 0.5, pos.getY() + 0.60, pos.getZ() + 0.5, 30, 0.35, 0.35, 0.35, 0.05);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                pos.getX() + 0.5, pos.getY() + 0.80, pos.getZ() + 0.5, 15, 0.25, 0.25, 0.25, 0.03);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA,
                pos.getX() + 0.5, pos.getY() + 0.50, pos.getZ() + 0.5, 6, 0.25, 0.25, 0.25, 0.0);
    }

    /**
     * Removes the heat silently. Unlike expiry in the tick sweep, no extinguish sound or smoke is
     * produced.
     */
    public static void removeDepositHeat(net.minecraft.core.BlockPos pos) {
        HEATED_DEPOSITS.remove(pos);
    }

    /**
     * A single Random is shared by session game modes and every reward roll.
     */
    private static final Random RANDOM = new Random();
    /**
     * Counts ServerTickEvent.Post calls since the class was loaded and gates the periodic work in
     * onServerTick.
     */
    private static int tickCounter = 0;
    
    public static void init(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(MiningServerHandler.class);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Heavy work runs once every 10 ticks, which is half a second at 20 ticks per second.
        tickCounter++;
        if (tickCounter % 10 != 0) {
            return;
        }

        // Since 600 is a multiple of 10, this check is reached. Passive reserve recovery therefore
        // runs every 600 ticks, which is 30 s at 20 ticks per second.
        if (tickCounter % 600 == 0) {
            GlobalResourceData.get(event.getServer()).updatePassiveRecovery();
        }

        // Returns before reading the clock when no deposit is heated, which is the usual case.
        if (HEATED_DEPOSITS.isEmpty()) return;
        long now = System.currentTimeMillis();
        // An explicit iterator lets expired entries be removed during the walk. ConcurrentHashMap
        // iterators are weakly consistent and support remove.
        java.util.Iterator<java.util.Map.Entry<net.minecraft.core.BlockPos, Long>> it = HEATED_DEPOSITS.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<net.minecraft.core.BlockPos, Long> entry = it.next();
            net.minecraft.core.BlockPos pos = entry.getKey();
            long exp = entry.getValue();
            // Expired heat is dropped whether or not the block is loaded. The extinguish hiss and
            // smoke play only where the position is loaded and still holds red cobalt.
            if (now > exp) {
                it.remove();
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    // isLoaded is checked first so that getBlockState does not load or generate a
                    // chunk just for an effect.
                    if (level.isLoaded(pos)) {
                        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                        if (state.is(fr.belretix.eryndorrpressources.init.ModBlocks.RED_COBALT_STONE.get())) {
                            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                                    net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.4f);
                            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                                    pos.getX() + 0.5, pos.getY() + 0.60, pos.getZ() + 0.5, 12, 0.2, 0.2, 0.2, 0.02);
                        }
                    }
                }
            } else {
                // While heat lasts, a few flames and smoke puffs are sent every 10 ticks to show
                // the deposit is still malleable.
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    if (level.isLoaded(pos)) {
                        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                        if (state.is(fr.belretix.eryndorrpressources.init.ModBlocks.RED_COBALT_STONE.get())) {
                            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMALL_FLAME,
                                    pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5, 3, 0.25, 0.25, 0.25, 0.01);
                            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                                    pos.getX() + 0.5, pos.getY() + 0.70, pos.getZ() + 0.5, 2, 0.15, 0.15, 0.15, 0.01);
                        }
                    }
                }
            }
        }
    }

    // ======================================================================
    // OUTILS DE LECTURE D'ITEM (tier / fortune / type de pioche)
    // ======================================================================

    public static boolean isPickaxe(ItemStack stack) {
        // Checks both the PickaxeItem class and the pickaxes item tag, so a tagged item that does
        // not extend PickaxeItem still counts.
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof PickaxeItem) return true;
        return stack.is(net.minecraft.tags.ItemTags.PICKAXES);
    }

    /**
     * Returns the ranking compared against getRequiredTier: netherite 4, diamond 3, iron 2, stone
     * 1. Wood, gold, any other Tier and non-tiered items all return 0. Example: a gold pickaxe
     * returns 0, so it only passes deposits whose required tier is 0.
     */
    public static int getPickaxeTier(ItemStack stack) {
        if (stack.getItem() instanceof net.minecraft.world.item.TieredItem tieredItem) {
            net.minecraft.world.item.Tier tier = tieredItem.getTier();
            if (tier == net.minecraft.world.item.Tiers.NETHERITE) return 4;
            if (tier == net.minecraft.world.item.Tiers.DIAMOND) return 3;
            if (tier == net.minecraft.world.item.Tiers.IRON) return 2;
            if (tier == net.minecraft.world.item.Tiers.STONE) return 1;
        }
        return 0; // Bois ou autre
    }

    /**
     * Keeps the highest level among enchantments whose registry path contains "fortune", ignoring
     * case. Holders without a key are skipped. If anything throws, the level found up to that
     * point is returned, which is 0 when nothing was found yet.
     */
    public static int getFortuneLevel(ItemStack stack) {
        int fortune = 0;
        try {
            for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>> entry : stack.getEnchantments().entrySet()) {
                java.util.Optional<net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment>> opt = entry.getKey().unwrapKey();
                if (opt.isPresent()) {
                    String path = opt.get().location().getPath();
                    if (path.toLowerCase().contains("fortune")) {
                        fortune = Math.max(fortune, entry.getIntValue());
                    }
                }
            }
        } catch (Exception ignored) {}
        return fortune;
    }

    /**
     * The five minable deposit blocks. Only these start a minigame, and handleMiningResult
     * re-checks this before replacing the block.
     */
    public static boolean isActiveDeposit(BlockState state) {
        Block b = state.getBlock();
        return b == ModBlocks.COAL_STONE.get() ||
               b == ModBlocks.IRON_STONE.get() ||
               b == ModBlocks.GOLD_BLACK_STONE.get() ||
               b == ModBlocks.COBALT_STONE.get() ||
               b == ModBlocks.RED_COBALT_STONE.get();
    }

    /**
     * Depleted forms. BLACK_STONE counts as depleted because handleMiningResult turns an exhausted
     * gold deposit into it.
     */
    public static boolean isEmptyDeposit(BlockState state) {
        return state.is(ModBlocks.EMPTY_STONE.get()) ||
               state.is(ModBlocks.BLACK_STONE.get()) ||
               state.is(ModBlocks.EMPTY_COBALT_STONE.get()) ||
               state.is(ModBlocks.EMPTY_RED_COBALT_STONE.get());
    }

    /**
     * Produces the string key used by the reward switch, the start payload and
     * GlobalResourceData.onDepositMined. Any block not matched here, empty variants included,
     * yields "empty_stone".
     */
    public static String getDepositId(BlockState state) {
        Block b = state.getBlock();
        if (b == ModBlocks.COAL_STONE.get()) return "coal_stone";
        if (b == ModBlocks.IRON_STONE.get()) return "iron_stone";
        if (b == ModBlocks.GOLD_BLACK_STONE.get()) return "gold_black_stone";
        if (b == ModBlocks.COBALT_STONE.get()) return "cobalt_stone";
        if (b == ModBlocks.RED_COBALT_STONE.get()) return "red_cobalt_stone";
        if (b == ModBlocks.BLACK_STONE.get()) return "black_stone";
        return "empty_stone";
    }

    // ======================================================================
    // LOGIQUE DES TIERS ET DEMANDES
    // ======================================================================

    public static int getRequiredTier(BlockState state) {
        Block b = state.getBlock();
        if (b == ModBlocks.RED_COBALT_STONE.get()) return 3; // Diamant
        if (b == ModBlocks.COBALT_STONE.get()) return 3;     // Diamant
        if (b == ModBlocks.GOLD_BLACK_STONE.get()) return 1; // Pierre
        if (b == ModBlocks.IRON_STONE.get()) return 1;       // Pierre
        return 0; // Bois pour charbon
    }

    /**
     * Inverse of the getPickaxeTier numbering for display. Any value outside 1 to 4 falls back to
     * "Bois".
     */
    public static String getTierName(int tier) {
        return switch (tier) {
            case 4 -> "Netherite";
            case 3 -> "Diamant";
            case 2 -> "Fer";
            case 1 -> "Pierre";
            default -> "Bois";
        };
    }

    /**
     * Sends an action bar text plus two notify sounds. playNotifySound on a ServerPlayer is heard
     * only by that player.
     */
    public static void showInsufficientTierMessage(ServerPlayer player, int requiredTier) {
        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.literal("§c❌ Filon trop résistant !");
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
        player.playNotifySound(net.minecraft.sounds.SoundEvents.SHIELD_BLOCK, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.9f);
        player.playNotifySound(net.minecraft.sounds.SoundEvents.ITEM_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.8f);
    }

    // ======================================================================
    // ÉVÉNEMENTS PRINCIPAUX
    // ======================================================================

    @net.neoforged.bus.api.SubscribeEvent
    public static void onLeftClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock event) {
        // Handles every left click on a block. The deposit wand is handled first and always
        // returns, so it never reaches the red cobalt check below.
        net.minecraft.world.entity.player.Player player = event.getEntity();
        ItemStack held = player.getMainHandItem();
        BlockPos pos = event.getPos();
        net.minecraft.world.level.block.state.BlockState state = event.getLevel().getBlockState(pos);

        // 1. OUTIL D'ADMINISTRATION (BÂTON DE GISEMENT)
        if (held.is(fr.belretix.eryndorrpressources.init.ModItems.DEPOSIT_WAND.get())) {
            net.minecraft.world.level.Level level = event.getLevel();
            
            // A wand click on a block that is not a deposit is left uncancelled and simply
            // returns.
            if (fr.belretix.eryndorrpressources.item.DepositManagerItem.isAnyDeposit(state)) {
                // Cancelling before the permission check means non-admins cannot break deposits
                // with the wand either.
                event.setCanceled(true); // Annuler l'interaction normale (empêcher le minage avec le bâton)
                
                // Vérification des droits d'administration
                if (!player.hasPermissions(2) && !player.isCreative()) {
                    // The true flag shows the text on the action bar rather than in chat.
                    player.displayClientMessage(net.minecraft.network.chat.Component.literal("§c❌ Permission administrateur requise."), true);
                    return;
                }

                // The event fires on both logical sides, so cycling is limited to the server
                // instance with a real ServerPlayer.
                if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                    fr.belretix.eryndorrpressources.item.DepositManagerItem.cycleDepositType(
                            (net.minecraft.server.level.ServerLevel) level, pos, state, sp);
                }
            }
            return; // Sortie immédiate
        }

        // 2. EMPÊCHER LE MINAGE D'UN FILON COBALT ROUGE NON CHAUFFÉ AVEC UNE PIOCHE
        if (state.is(fr.belretix.eryndorrpressources.init.ModBlocks.RED_COBALT_STONE.get())) {
            // Only warns. Nothing is cancelled here, and the actual refusal of an unheated break
            // happens in onBlockBreak.
            if (!fr.belretix.eryndorrpressources.mining.MiningServerHandler.isDepositHeated(pos)) {
                if (player instanceof ServerPlayer sp) {
                    // Creative players and non-pickaxe items get no warning here.
                    if (isPickaxe(held) && !player.isCreative()) {
                        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component
                                .literal("§c❌ Ce filon n'est pas minable.");
                        sp.connection.send(
                                new net.minecraft.network.protocol.game
                                        .ClientboundSetActionBarTextPacket(msg));
                        sp.playNotifySound(
                                net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH,
                                net.minecraft.sounds.SoundSource.BLOCKS, 0.4f, 1.6f);
                    }
                }
            }
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        net.minecraft.world.entity.player.Player player = event.getPlayer();
        if (player == null) return;
        // Creative players skip all checks and break deposits like ordinary blocks.
        if (player.isCreative()) return; // Ignorer complètement la logique du mod pour le mode créatif

        BlockState state = event.getState();
        BlockPos pos = event.getPos();

        // 1. SI C'EST UN FILON ACTIF
        if (isActiveDeposit(state)) {
            ItemStack held = player.getMainHandItem();
            
            if (player instanceof ServerPlayer sp) {
                // Vérification spécifique pour le Cobalt Rouge
                if (state.is(ModBlocks.RED_COBALT_STONE.get())) {
                    if (!isDepositHeated(pos)) {
                        event.setCanceled(true);
                        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.literal("§c❌ Ce filon n'est pas minable.");
                        sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
                        sp.playNotifySound(net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, net.minecraft.sounds.SoundSource.BLOCKS, 0.6f, 1.2f);
                        sp.playNotifySound(net.minecraft.sounds.SoundEvents.SHIELD_BLOCK, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.8f);
                        return;
                    }
                }

                // Order of refusals: missing heat, then missing pickaxe or too low a tier. Only a
                // pickaxe that meets the tier reaches startMiningSession.
                if (isPickaxe(held)) {
                    int pickaxeTier = getPickaxeTier(held);
                    int reqTier = getRequiredTier(state);

                    // Vérification du niveau de tier requis
                    if (pickaxeTier < reqTier) {
                        event.setCanceled(true);
                        showInsufficientTierMessage(sp, reqTier);
                        return;
                    }
                    
                    // Tous les tests sont réussis : on annule le cassage serveur et on envoie MiningStartPayload
                    event.setCanceled(true);
                    startMiningSession(sp, pos, state, held);
                } else {
                    // Non pioche : on annule le cassage et on informe l'action bar
                    event.setCanceled(true);
                    net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.literal("§c❌ Vous devez utiliser une pioche pour exploiter ce filon !");
                    sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
                    sp.playNotifySound(net.minecraft.sounds.SoundEvents.DISPENSER_FAIL, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.4f);
                }
            }
        }
        // 2. SI C'EST UN FILON ÉPUISÉ
        else if (isEmptyDeposit(state)) {
            // Depleted deposits can never be broken in survival. The regeneration info is shown
            // only to a ServerPlayer.
            event.setCanceled(true);
            if (player instanceof ServerPlayer sp) {
                showEmptyDepositMessage(sp, pos);
            }
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRightClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        var player = event.getEntity();
        if (player.isCreative() && player.isShiftKeyDown()) {
            return; // Autoriser le mode Construction (Shift + clic droit) en Créatif
        }

        var pos = event.getPos();
        var state = event.getLevel().getBlockState(pos);

        // 1. CLIC DROIT SUR COBALT ROUGE POUR CHAUFFER
        if (state.is(ModBlocks.RED_COBALT_STONE.get())) {
            // Uses the clicked hand, so a flint and steel or fire charge held in the off hand also
            // heats the deposit.
            var held = player.getItemInHand(event.getHand());
            if (held.is(net.minecraft.world.item.Items.FLINT_AND_STEEL) || held.is(net.minecraft.world.item.Items.FIRE_CHARGE)) {
                // Cancelling on both sides stops fire from being placed. sidedSuccess gives
                // SUCCESS on the client, which swings the arm, and CONSUME on the server.
                event.setCanceled(true); // Empêcher le posement de feu
                event.setCancellationResult(net.minecraft.world.InteractionResult.sidedSuccess(event.getLevel().isClientSide()));

                if (!event.getLevel().isClientSide() && player instanceof ServerPlayer sp) {
                    // 60000 ms matches the 60 seconds stated in the message below.
                    heatDeposit((net.minecraft.server.level.ServerLevel) event.getLevel(), pos, 60000L);
                    // A creative player who is not sneaking heats the deposit without using up the
                    // item.
                    if (!player.isCreative()) {
                        if (held.is(net.minecraft.world.item.Items.FLINT_AND_STEEL)) {
                            // Flint and steel loses one durability point from the slot of the hand
                            // that was used. A fire charge is consumed by one instead.
                            held.hurtAndBreak(1, sp, event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND 
                                    ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft.world.entity.EquipmentSlot.OFFHAND);
                        } else {
                            held.shrink(1);
                        }
                    }
                    net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.literal("§6🔥 Le filon est chauffé à blanc ! Il est malléable pendant 60 secondes.");
                    sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
                    // The true flag also sends the swing to the acting player, not only to those
                    // watching.
                    player.swing(event.getHand(), true);
                }
                return;
            }
        }

        // Everything below uses only the main hand. Returning on the off-hand call keeps the
        // messages from being shown twice for one click.
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;

        // 2. CLIC DROIT AVEC UNE PIOCHE POUR AFFICHER LE TIER REQUIS IMMÉDIATEMENT EN ACTIONBAR
        if (isActiveDeposit(state)) {
            var held = player.getMainHandItem();
            if (isPickaxe(held)) {
                event.setCanceled(true);
                if (player instanceof ServerPlayer sp) {
                    // Creative players who are not sneaking still get the click cancelled but see
                    // no message.
                    if (!sp.isCreative()) {
                        if (state.is(ModBlocks.RED_COBALT_STONE.get()) && !isDepositHeated(pos)) {
                            net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.literal("§c❌ Ce filon n'est pas minable.");
                            sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
                            sp.playNotifySound(net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.4f);
                            return;
                        }
                        int pickaxeTier = getPickaxeTier(held);
                        int reqTier = getRequiredTier(state);
                        if (pickaxeTier < reqTier) {
                            showInsufficientTierMessage(sp, reqTier);
                        }
                    }
                }
            }
        } else if (isEmptyDeposit(state)) {
            ItemStack held = player.getMainHandItem();
            if (isPickaxe(held) && player instanceof ServerPlayer sp) {
                event.setCanceled(true);
                showEmptyDepositMessage(sp, pos);
            }
        }
    }

    /**
     * Builds one action bar line. The remaining time comes from the EmptyDepositBlockEntity when
     * one is present, otherwise a fixed fallback is used, followed by the global reserve, its
     * colour code and the regeneration multiplier.
     */
    private static void showEmptyDepositMessage(ServerPlayer player, BlockPos pos) {
        // Fallback for depleted blocks without a regeneration block entity. Depleted red cobalt
        // overrides it below.
        String remainingStr = "30m 00s"; // Par défaut pour pierres
        net.minecraft.world.level.block.state.BlockState state = player.level().getBlockState(pos);
        
        if (player.level().getBlockEntity(pos) instanceof EmptyDepositBlockEntity be) {
            remainingStr = be.getFormattedRemainingTime();
        } else if (state.is(ModBlocks.EMPTY_RED_COBALT_STONE.get())) {
            remainingStr = "01h 00m 00s"; // Cobalt rouge dure 1h par défaut
        }

        GlobalResourceData globalData = GlobalResourceData.get(player.serverLevel().getServer());
        
        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.literal(
                "§7[Gisement épuisé] §8Régénération : §e" + remainingStr + 
                " §8| §7Réserve : " + globalData.getReserveColor() + globalData.getFormattedReserve() + 
                " §8(" + globalData.getFormattedMultiplier() + ")"
        );
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
        
        // Petit son d'échec
        player.playNotifySound(net.minecraft.sounds.SoundEvents.DISPENSER_FAIL, net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.6f);
    }

    /**
     * Starts a minigame on the server and tells the client which one. A rejected start returns
     * silently, and because the break was already cancelled the block simply stays.
     */
    public static void startMiningSession(ServerPlayer player, BlockPos pos, BlockState state, ItemStack pickaxe) {
        // Vérifier la portée (anti-triche 6 blocs)
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 36.0) {
            return;
        }

        UUID uuid = player.getUUID();
        
        // Éviter les doublons de session (anti-triche)
        MiningSession existing = ACTIVE_SESSIONS.get(uuid);
        // Example: a session started at t, then a new start at t+1000 ms is ignored, while one at
        // t+1300 ms replaces it.
        if (existing != null && (System.currentTimeMillis() - existing.timestamp() < 1200)) {
            return;
        }

        // Picks mode 0, 1 or 2 at random. It is stored in the session and sent in the payload.
        int gameMode = RANDOM.nextInt(3);
        int pickaxeTier = getPickaxeTier(pickaxe);
        // Tier and fortune are captured now. Rewards later use this fortune, not the enchantments
        // on whatever is held when the result arrives.
        int fortune = getFortuneLevel(pickaxe);
        String depositId = getDepositId(state);

        ACTIVE_SESSIONS.put(uuid, new MiningSession(player, gameMode, pos, state, depositId, pickaxeTier, fortune, System.currentTimeMillis()));

        // Envoi du MiningStartPayload au client
        PacketDistributor.sendToPlayer(player, new MiningStartPayload(gameMode, depositId, pos, pickaxeTier, fortune));
    }

    /**
     * Removing the session first makes each session usable once. Even a rejected result consumes
     * it, and the player has to break the block again to retry. All work uses the session's stored
     * position.
     */
    public static void handleMiningResult(ServerPlayer player, int score, boolean isCritical, int perfectHits, BlockPos pos) {
        UUID uuid = player.getUUID();
        MiningSession session = ACTIVE_SESSIONS.remove(uuid);

        if (session == null) {
            return;
        }

        // Validation temporelle : le joueur a 35 secondes max pour jouer
        if (System.currentTimeMillis() - session.timestamp() > 35000) {
            return;
        }

        // Vérifier le bloc serveur réel
        ServerLevel level = player.serverLevel();
        BlockPos sessionPos = session.pos();
        BlockState currentState = level.getBlockState(sessionPos);

        // Rejects the result if the position no longer holds an active deposit, for example
        // because it was already mined or replaced.
        if (!isActiveDeposit(currentState)) {
            return; // Bloc déjà miné par quelqu'un d'autre ou cassé
        }

        // Sauvegarder la rotation du bloc actuel
        net.minecraft.core.Direction facing = net.minecraft.core.Direction.UP;
        if (currentState.hasProperty(fr.belretix.eryndorrpressources.block.DepositBlock.FACING)) {
            facing = currentState.getValue(fr.belretix.eryndorrpressources.block.DepositBlock.FACING);
        }

        // Remplacer par le bloc vide correspondant
        net.minecraft.world.level.block.Block emptyBlock;
        // Gold becomes black stone, cobalt and red cobalt become their own depleted blocks, and
        // coal and iron both become EMPTY_STONE.
        if (currentState.is(ModBlocks.GOLD_BLACK_STONE.get())) {
            emptyBlock = ModBlocks.BLACK_STONE.get(); // Gisement d'Or épuisé devient de la Pierre Noire
        } else if (currentState.is(ModBlocks.COBALT_STONE.get())) {
            emptyBlock = ModBlocks.EMPTY_COBALT_STONE.get();
        } else if (currentState.is(ModBlocks.RED_COBALT_STONE.get())) {
            emptyBlock = ModBlocks.EMPTY_RED_COBALT_STONE.get();
        } else {
            emptyBlock = ModBlocks.EMPTY_STONE.get();
        }

        net.minecraft.world.level.block.state.BlockState emptyState = emptyBlock.defaultBlockState();
        
        // Restaurer la direction d'origine pour conserver la rotation des blocs
        if (emptyState.hasProperty(fr.belretix.eryndorrpressources.block.DepositBlock.FACING)) {
            emptyState = emptyState.setValue(fr.belretix.eryndorrpressources.block.DepositBlock.FACING, facing);
        }

        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(sessionPos, emptyState, 3);

        // Impact sur l'économie globale
        GlobalResourceData globalData = GlobalResourceData.get(level.getServer());
        globalData.onDepositMined(session.depositId());

        // Initialiser le gisement vide (démarre le timer de régénération)
        if (level.getBlockEntity(sessionPos) instanceof EmptyDepositBlockEntity be) {
            be.initRegenTimer();
        }

        // Retirer la chaleur rouge incandescente s'il était chauffé
        removeDepositHeat(sessionPos);

        // Barre de durabilité et usure de la pioche (-1 durabilité)
        ItemStack pickaxe = player.getMainHandItem();
        if (isPickaxe(pickaxe)) {
            pickaxe.hurtAndBreak(1, player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        }

        // Calculer et distribuer les récompenses
        distributeRewards(player, level, sessionPos, session.depositId(), score, isCritical, session.fortuneLevel());
    }

    /**
     * Turns a score into a rank and a drop count. For the named deposits, 90 or more is S, 75 or
     * more is A, 40 or more is B, and anything below is C. Fortune then adds items, red cobalt is
     * capped, and rank S may add an ingot.
     */
    private static void distributeRewards(ServerPlayer player, ServerLevel level, BlockPos pos, String depositId, int score, boolean isCritical, int fortune) {
        // The score is clamped to 0 to 100, so 130 counts as 100 and -5 counts as 0.
        score = Math.max(0, Math.min(100, score));
        char rank;
        Item mainDrop;
        int baseCount;
        Item bonusDrop = null;
        int xpOrbs = 0;

        switch (depositId) {
            case "iron_stone" -> {
                mainDrop = Items.RAW_IRON;
                bonusDrop = Items.IRON_INGOT;
                if (score >= 90) {
                    rank = 'S';
                    baseCount = 4 + RANDOM.nextInt(2); // 4 à 5 minerais de fer brut
                    xpOrbs = 14;
                } else if (score >= 75) {
                    rank = 'A';
                    baseCount = 3;
                    xpOrbs = 7;
                } else if (score >= 40) {
                    rank = 'B';
                    baseCount = 2;
                    xpOrbs = 3;
                } else {
                    rank = 'C';
                    baseCount = 1;
                    // Rank C on iron gives a single nugget instead of raw iron and no experience.
                    // Gold does the same with a gold nugget.
                    mainDrop = Items.IRON_NUGGET;
                }
            }
            case "gold_black_stone" -> {
                mainDrop = Items.RAW_GOLD;
                bonusDrop = Items.GOLD_INGOT;
                if (score >= 90) {
                    rank = 'S';
                    baseCount = 4 + RANDOM.nextInt(2);
                    xpOrbs = 16;
                } else if (score >= 75) {
                    rank = 'A';
                    baseCount = 3;
                    xpOrbs = 8;
                } else if (score >= 40) {
                    rank = 'B';
                    baseCount = 2;
                    xpOrbs = 3;
                } else {
                    rank = 'C';
                    baseCount = 1;
                    mainDrop = Items.GOLD_NUGGET;
                }
            }
            // Cobalt has no nugget fallback, so rank C still gives one raw cobalt, with no
            // experience.
            case "cobalt_stone" -> {
                mainDrop = ModItems.RAW_COBALT.get();
                bonusDrop = ModItems.COBALT_INGOT.get();
                if (score >= 90) {
                    rank = 'S';
                    baseCount = 4 + RANDOM.nextInt(2);
                    xpOrbs = 20;
                } else if (score >= 75) {
                    rank = 'A';
                    baseCount = 3;
                    xpOrbs = 10;
                } else if (score >= 40) {
                    rank = 'B';
                    baseCount = 2;
                    xpOrbs = 4;
                } else {
                    rank = 'C';
                    baseCount = 1;
                }
            }
            case "red_cobalt_stone" -> {
                mainDrop = ModItems.RAW_RED_COBALT.get();
                bonusDrop = ModItems.RED_COBALT_INGOT.get();
                if (score >= 90) {
                    rank = 'S';
                    // Red cobalt already gives 2 at S and A, so the cap below means fortune can
                    // only raise ranks B and C, and C gets no fortune bonus.
                    baseCount = 2;
                    xpOrbs = 25;
                } else if (score >= 75) {
                    rank = 'A';
                    baseCount = 2;
                    xpOrbs = 12;
                } else if (score >= 40) {
                    rank = 'B';
                    baseCount = 1;
                    xpOrbs = 5;
                } else {
                    rank = 'C';
                    baseCount = 1;
                }
            }
            case "coal_stone" -> {
                mainDrop = Items.COAL;
                if (score >= 90) {
                    rank = 'S';
                    // nextInt(3) yields 0 to 2. Coal is the only deposit here without an ingot
                    // bonus.
                    baseCount = 4 + RANDOM.nextInt(3); // 4 à 6 charbons
                    xpOrbs = 12;
                } else if (score >= 75) {
                    rank = 'A';
                    baseCount = 3 + RANDOM.nextInt(2); // 3 à 4 charbons
                    xpOrbs = 6;
                } else if (score >= 40) {
                    rank = 'B';
                    baseCount = 2;
                    xpOrbs = 2;
                } else {
                    rank = 'C';
                    baseCount = 1;
                }
            }
            // Used for "empty_stone", "black_stone" or any other id. The thresholds here are 90
            // and 60, and there is no rank A.
            default -> {
                mainDrop = Items.BLACKSTONE;
                bonusDrop = Items.FLINT;
                if (score >= 90) {
                    rank = 'S';
                    baseCount = 3;
                    xpOrbs = 5;
                } else if (score >= 60) {
                    rank = 'B';
                    baseCount = 2;
                } else {
                    rank = 'C';
                    baseCount = 1;
                }
            }
        }

        // Bonus Fortune III = +0 à +3 blocs sur chaque rang S/A/B
        int actualCount = baseCount;
        // nextInt(fortune + 1) adds 0 to fortune. Example: an iron S roll of 4 or 5 with fortune 3
        // ends between 4 and 8.
        if (fortune > 0 && rank != 'C') {
            actualCount += RANDOM.nextInt(fortune + 1);
        }
        
        // Les filons de Cobalt Rouge sont limités à max 2 minerais par fouille
        if ("red_cobalt_stone".equals(depositId)) {
            // Example: red cobalt at rank S with fortune 3 gives 2 + 0..3, which is then cut back
            // to 2.
            actualCount = Math.min(2, actualCount);
        }

        // Donner les minerais
        giveOrDrop(player, level, pos, new ItemStack(mainDrop, actualCount));

        // Bonus Rang S : 45% de chance d'obtenir un lingot en plus
        if (rank == 'S' && bonusDrop != null) {
            // 45 of the 100 possible values pass, giving a 45% chance of the extra ingot.
            if (RANDOM.nextInt(100) < 45) {
                giveOrDrop(player, level, pos, new ItemStack(bonusDrop, 1));
            }
        }

        // Distribuer l'expérience (Orbes d'expérience Minecraft)
        if (xpOrbs > 0) {
            // award spawns orbs at the player worth xpOrbs in total. Rank C on the named deposits
            // leaves xpOrbs at 0, so no orb appears.
            ExperienceOrb.award(level, player.position(), xpOrbs);
        }

        // Son de récompense et titre d'action
        if (rank == 'S') {
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    net.minecraft.sounds.SoundEvents.AMETHYST_CLUSTER_BREAK, net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.3f);
            // The count shown is the main drop only; a bonus ingot is not included.
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("§6§l✨ EXTRACTION PARFAITE (Rang S) ! §e+" + actualCount + " minerais bruts !"), true);
        } else if (rank == 'A') {
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.2f);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("§a§lExtraction Réussie (Rang A) §7: +" + actualCount + " minerais."), true);
        } else if (rank == 'B') {
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    net.minecraft.sounds.SoundEvents.STONE_BREAK, net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 1.0f);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("§bExtraction Standard (Rang B) §7: +" + actualCount + " minerais."), true);
        } else {
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    net.minecraft.sounds.SoundEvents.ITEM_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.8f);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("§cExtraction Partielle (Rang C) §7: filon endommagé."), true);
        }

        // Avertissement de pénurie si réserve globale catastrophique (< 25%)
        GlobalResourceData resourceData = GlobalResourceData.get(level.getServer());
        // A reserve below 25.0 adds a chat message (false) so it does not overwrite the rank text
        // on the action bar.
        if (resourceData.getGlobalReserve() < 25.0) {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§c⚠️ Réserve minière mondiale faible (" + resourceData.getFormattedReserve() + 
                    ") ! Les filons réapparaissent plus lentement (" + resourceData.getFormattedMultiplier() + ")."), false);
        }
    }

    /**
     * Inventory.add moves what fits and shrinks the given stack. Any remainder, or the whole stack
     * if add fails, is dropped at the block centre with the default pickup delay. Example: 5 raw
     * iron with room for 3 leaves 2 on the ground.
     */
    private static void giveOrDrop(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (!player.getInventory().add(stack) || !stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            entity.setDefaultPickUpDelay();
            level.addFreshEntity(entity);
        }
    }

    /**
     * Drops the stack at the block centre without trying the inventory first. An empty stack
     * spawns nothing.
     */
    private static void spawnDrop(ServerLevel level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }
}
