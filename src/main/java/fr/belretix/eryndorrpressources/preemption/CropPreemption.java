/*
 * Tracks the freshness of crops and meats by stamping item stacks with harvest and expiry
 * timestamps as data components, turning expired stacks into organic matter, and letting players
 * extend a stack's life with honey, salt or a smoker. Time comes from two clocks, one for meat and
 * one for everything else, each running on wall-clock time minus the time accumulated while its
 * game rule was off. The clocks live in static fields that the server saves into a SavedData on
 * the overworld and sends to clients on login and when either rule changes. Drop, smelt and fish
 * events stamp new stacks, while player, item-entity and server tick handlers advance the clocks
 * and convert expired stacks. init must run with the mod event bus before any of this works, since
 * it registers the components, the game-bus listeners and the sync packet.
 */
package fr.belretix.eryndorrpressources.preemption;

import com.mojang.serialization.Codec;

import fr.belretix.eryndorrpressources.EryndorRPRessources;
import fr.belretix.eryndorrpressources.init.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Système de fraîcheur des ressources agricoles et des viandes.
 */
public final class CropPreemption {

    private static final long HOUR_MS = 60L * 60L * 1000L;

    /**
     * Fallback lifetime of 604,800,000 ms, used for empty stacks and for any item without a listed
     * override.
     */
    public static final long DEFAULT_LIFETIME_MS = 7L * 24L * 60L * 60L * 1000L; // 7 days default

    // Temps de péremption par type (en millisecondes)
    private static final Map<Item, Long> LIFETIME_OVERRIDES = Map.ofEntries(
            // Céréales
            Map.entry(Items.WHEAT,        10080L * 60L * 1000L),

            // Légumes-racines
            Map.entry(Items.BEETROOT,     12600L * 60L * 1000L),
            Map.entry(Items.CARROT,       20160L * 60L * 1000L),
            Map.entry(Items.POTATO,       20160L * 60L * 1000L),
            Map.entry(Items.POISONOUS_POTATO, 20160L * 60L * 1000L),

            // Fruits
            Map.entry(Items.MELON_SLICE,  15120L * 60L * 1000L),
            Map.entry(Items.PUMPKIN,      15120L * 60L * 1000L),
            Map.entry(Items.SWEET_BERRIES, 7560L * 60L * 1000L),

            // Autres plantes
            Map.entry(Items.SUGAR_CANE,   25200L * 60L * 1000L),
            Map.entry(Items.COCOA_BEANS,  25200L * 60L * 1000L),

            Map.entry(Items.BEEF,          5040L * 60L * 1000L),
            Map.entry(Items.PORKCHOP,      5040L * 60L * 1000L),
            Map.entry(Items.CHICKEN,       3360L * 60L * 1000L),
            Map.entry(Items.MUTTON,        5040L * 60L * 1000L),
            Map.entry(Items.RABBIT,        4200L * 60L * 1000L),
            Map.entry(Items.COD,           2520L * 60L * 1000L),
            Map.entry(Items.SALMON,        2520L * 60L * 1000L),
            Map.entry(Items.TROPICAL_FISH, 2520L * 60L * 1000L),
            Map.entry(Items.PUFFERFISH,    2520L * 60L * 1000L),

            Map.entry(Items.COOKED_BEEF,      15120L * 60L * 1000L),
            Map.entry(Items.COOKED_PORKCHOP,  15120L * 60L * 1000L),
            Map.entry(Items.COOKED_CHICKEN,   10080L * 60L * 1000L),
            Map.entry(Items.COOKED_MUTTON,    15120L * 60L * 1000L),
            Map.entry(Items.COOKED_RABBIT,    12600L * 60L * 1000L),
            Map.entry(Items.COOKED_COD,        7560L * 60L * 1000L),
            Map.entry(Items.COOKED_SALMON,     7560L * 60L * 1000L)
    );

    /**
     * Items listed here use the meat clock and the meat game rule; every other stamped item uses
     * the crop clock and crop rule.
     */
    private static final Set<Item> MEAT_ITEMS = Set.of(
            Items.BEEF,
            Items.PORKCHOP,
            Items.CHICKEN,
            Items.MUTTON,
            Items.RABBIT,
            Items.COD,
            Items.SALMON,
            Items.TROPICAL_FISH,
            Items.PUFFERFISH,
            Items.COOKED_BEEF,
            Items.COOKED_PORKCHOP,
            Items.COOKED_CHICKEN,
            Items.COOKED_MUTTON,
            Items.COOKED_RABBIT,
            Items.COOKED_COD,
            Items.COOKED_SALMON
    );

    /**
     * Blocks whose drops are stamped even though they are not in the vanilla crops tag; isCrop
     * checks this set alongside the tag.
     */
    private static final Set<Block> EXTRA_CROP_BLOCKS = Set.of(
        Blocks.PUMPKIN,
        Blocks.MELON,
        Blocks.SWEET_BERRY_BUSH,
        Blocks.NETHER_WART,
        Blocks.COCOA,
        Blocks.SUGAR_CANE
    );

    /**
     * Seeds dropped by a crop block are never stamped, so planting material does not spoil.
     */
    private static final Set<Item> SEED_ITEMS = Set.of(
            Items.WHEAT_SEEDS,
            Items.BEETROOT_SEEDS,
            Items.MELON_SEEDS,
            Items.PUMPKIN_SEEDS,
            Items.TORCHFLOWER_SEEDS,
            Items.PITCHER_POD
    );

    /**
     * Only a smoker block accepts right-click preservation; the match compares the block only, so
     * any state of a smoker qualifies.
     */
    private static final BlockStatePreservationBlock PRESERVATION_BLOCK = new BlockStatePreservationBlock(Blocks.SMOKER);

    /**
     * Number of bar characters in the tooltip freshness gauge; each character stands for 5% of the
     * base lifetime.
     */
    private static final int BAR_WIDTH = 20;
    /**
     * A stack can be preserved while its step count is below this, so four preservations at most,
     * counting honey, salt and smoker together.
     */
    private static final int MAX_PRESERVATION_STEPS = 4;

    /**
     * Timestamps are rounded up to multiples of this 900,000 ms window, so stacks stamped within
     * the same window carry identical components and can still merge.
     */
    private static final long STACK_TIME_WINDOW_MS = 15L * 60L * 1000L;
    /**
     * Smallest bonus a honey application can add, used only when 25% of the base lifetime is
     * smaller.
     */
    private static final long HONEY_MIN_BONUS_MS = 30L * 60L * 1000L;
    private static final long SALT_MIN_BONUS_MS = 60L * 60L * 1000L;
    private static final long SMOKER_MIN_BONUS_MS = 15L * 60L * 1000L;

    // ── GameRules ─────────────────────────────────────────────────────────────

    /**
     * Règle de jeu : active/désactive la péremption des ressources agricoles.
     * Par défaut : activé (true)
     */
    public static final GameRules.Key<GameRules.BooleanValue> RULE_DO_CROP_PREEMPTION =
            GameRules.register("doCropPreemption", GameRules.Category.MISC, GameRules.BooleanValue.create(true));

    /**
     * Règle de jeu : active/désactive la péremption des viandes crues et cuites.
     * Par défaut : activé (true)
     */
    public static final GameRules.Key<GameRules.BooleanValue> RULE_DO_MEAT_PREEMPTION =
            GameRules.register("doMeatPreemption", GameRules.Category.MISC, GameRules.BooleanValue.create(true));

    /**
     * Registry for the three freshness components; init attaches it to the mod event bus.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "eryndorrp_ressources");

    /**
     * Normalized clock time when the stack was stamped; its presence is what marks a stack as
     * tracked for expiry, tooltip and conversion. It is saved with the item and synced to clients
     * so the tooltip can read it.
     */
    public static final Supplier<DataComponentType<Long>> HARVEST_TIME = DATA_COMPONENTS.registerComponentType(
            "harvest_time",
            b -> b.persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG)
    );

    /**
     * Normalized clock time at which the stack spoils; preservation pushes it later, and
     * getOrBuildExpiry falls back to harvest time plus lifetime when it is absent.
     */
    public static final Supplier<DataComponentType<Long>> EXPIRY_TIME = DATA_COMPONENTS.registerComponentType(
            "expiry_time",
            b -> b.persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG)
    );

    /**
     * Count of preservations applied so far, compared with MAX_PRESERVATION_STEPS; a missing value
     * counts as zero.
     */
    public static final Supplier<DataComponentType<Integer>> PRESERVATION_STEPS = DATA_COMPONENTS.registerComponentType(
            "preservation_steps",
            b -> b.persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );

    // Crop positions marked as treated, per dimension; the next drops from such a position
    // keep their full lifetime and the mark is consumed.
    private static final Map<ResourceKey<Level>, Set<Long>> TREATED_CROPS = new HashMap<>();

    /**
     * Stores the position packed as a long in the set for the level's dimension, creating the set
     * on first use.
     */
    public static void markTreated(ServerLevel level, BlockPos pos) {
        TREATED_CROPS.computeIfAbsent(level.dimension(), k -> new HashSet<>()).add(pos.asLong());
    }

    private static boolean consumeTreated(ServerLevel level, BlockPos pos) {
        Set<Long> set = TREATED_CROPS.get(level.dimension());
        // remove returns true only when the mark was present, so each mark affects one drop event
        // and is then gone.
        return set != null && set.remove(pos.asLong());
    }

    private CropPreemption() {}

    public static void init(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
        NeoForge.EVENT_BUS.register(CropPreemption.class);
        EryndorRPRessources.addNetworkMessage(PreemptionSyncPacket.TYPE, PreemptionSyncPacket.STREAM_CODEC, CropPreemption::handleSyncPacket);
    }

    /**
     * Handler pour la synchronisation du temps de péremption.
     */
    public static void handleSyncPacket(PreemptionSyncPacket payload, IPayloadContext context) {
        // The update is queued onto the main thread, so the client's static clocks and rule flags
        // change together between frames rather than from the network thread.
        context.enqueueWork(() -> {
            accumulatedPausedCropTimeMs = payload.pausedCrop;
            accumulatedPausedMeatTimeMs = payload.pausedMeat;
            lastActiveCropTimeMs = payload.lastActiveCrop;
            lastActiveMeatTimeMs = payload.lastActiveMeat;
            clientCropRuleEnabled = payload.cropRuleEnabled;
            clientMeatRuleEnabled = payload.meatRuleEnabled;
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public static boolean isCrop(BlockState state) {
        // True for blocks in the vanilla crops tag or in EXTRA_CROP_BLOCKS; onBlockDrops stamps
        // drops only for such blocks.
        return state.is(BlockTags.CROPS) || EXTRA_CROP_BLOCKS.contains(state.getBlock());
    }

    private static boolean isSeed(ItemStack stack) {
        return SEED_ITEMS.contains(stack.getItem());
    }

    private static boolean isMeat(ItemStack stack) {
        return MEAT_ITEMS.contains(stack.getItem());
    }

    /** Returns the lifetime in milliseconds for a given item type. */
    public static long lifetimeMs(ItemStack stack) {
        // Mod items are matched first by identity, then the vanilla override map, then the 7-day
        // default; for example DIRTY_CARROT gives 20160 minutes, which is 14 days.
        if (stack.isEmpty()) return DEFAULT_LIFETIME_MS;
        Item item = stack.getItem();

        // Dirty ressources and straw
        if (item == ModItems.DIRTY_CARROT.get()) return 20160L * 60L * 1000L;
        if (item == ModItems.DIRTY_POTATO.get()) return 20160L * 60L * 1000L;
        if (item == ModItems.DIRTY_BEETROOT.get()) return 12600L * 60L * 1000L;
        if (item == ModItems.STRAW.get()) return 30240L * 60L * 1000L;

        // Check other override items
        return LIFETIME_OVERRIDES.getOrDefault(item, DEFAULT_LIFETIME_MS);
    }

    /**
     * Tags an item with the current preemption time as harvest timestamp, with its lifetime scaled by quality.
     * @param qualityRatio 0.0-1.0, where 1.0 = standard lifetime
     */
    public static void tagFreshness(ItemStack stack, Level level, double qualityRatio) {
        // Without a level there is no clock to read, so the stack is left unstamped.
        if (stack.isEmpty() || level == null) return;
        // getPreemptionTimeNow advances the clocks first and then reads the meat or crop clock
        // according to the stack's item.
        long now = getPreemptionTimeNow(level, stack);
        long baseLifetime = lifetimeMs(stack);
        // The lifetime scales linearly with quality but never drops below one second; wheat at 0.5
        // gives 302,400,000 ms, and a ratio of 0 gives 1,000 ms before rounding.
        long actualLifetime = Math.max(1000L, (long) (baseLifetime * qualityRatio));
        // Unlike tagIfNeeded, this overwrites any existing stamps, so the stack starts over from
        // the current clock time.
        stack.set(HARVEST_TIME.get(), normalizeExpiryTime(now));
        stack.set(EXPIRY_TIME.get(), normalizeExpiryTime(now + actualLifetime));
    }

    /**
     * Rounds up to the next multiple of the 900,000 ms window and leaves exact multiples
     * unchanged; 1,000,000 becomes (1,899,999 / 900,000) * 900,000 = 1,800,000.
     */
    public static long normalizeExpiryTime(long valueMs) {
        return ((valueMs + STACK_TIME_WINDOW_MS - 1L) / STACK_TIME_WINDOW_MS) * STACK_TIME_WINDOW_MS;
    }

    // Global preemption time helpers — basés sur SystemTimeMs réel avec accumulation lors des pauses
    public static long accumulatedPausedCropTimeMs = 0L;
    /**
     * These four clocks are shared by server and client code in the same static fields; the server
     * copies them from saved data on load, and the client overwrites them from sync packets.
     */
    public static long accumulatedPausedMeatTimeMs = 0L;
    public static long lastActiveCropTimeMs = 0L;
    public static long lastActiveMeatTimeMs = 0L;
    /**
     * Rule state seen on the previous tickTime call, so a switch from off to on can be detected.
     * It starts true, so a rule that is already off on the first call just freezes the clock.
     */
    private static boolean lastCropRuleState = true;
    private static boolean lastMeatRuleState = true;

    // Client-side preemption rules state (synced from server)
    public static boolean clientCropRuleEnabled = true;
    /**
     * Client copies of the two game rules; they stay true until the first sync packet arrives.
     */
    public static boolean clientMeatRuleEnabled = true;

    /**
     * Met à jour les compteurs de temps selon l'état des règles.
     * Lors d'une activation, accumule le temps écoulé pendant la pause.
     * Serveur : persiste et synchronise ; Client : utilise les règles reçues du serveur.
     * @param level Monde (client ou serveur)
     */
    public static void tickTime(Level level) {
        // Nothing advances without a level, and the server-side persistence below needs a
        // ServerLevel.
        if (level == null) return;

        boolean isClient = level.isClientSide();

        // The client cannot read the server's game rules, so it uses the flags received in the
        // last sync packet.
        boolean cropRule = isClient ? clientCropRuleEnabled :
                level.getGameRules().getBoolean(RULE_DO_CROP_PREEMPTION);
        boolean meatRule = isClient ? clientMeatRuleEnabled :
                level.getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION);

        // Both clocks derive from wall-clock time, so they keep running while the server is
        // stopped unless a rule was off.
        long now = System.currentTimeMillis();

        // Détecte l'activation de la règle et accumule le temps de pause pour les crops
        if (cropRule) {
            // This runs only on the first call after the rule comes back on, when lastActive still
            // holds the time the clock froze at.
            if (!lastCropRuleState) {
                // The new pause total is the current time minus the frozen clock value. Example:
                // with no earlier pause, the rule goes off at t=1000 and on at t=5000, so the
                // total becomes 4000 and the clock resumes at 1000.
                accumulatedPausedCropTimeMs = now - lastActiveCropTimeMs;
            }
            // While the rule is on, lastActive follows the running clock, so it holds the right
            // value to freeze at if the rule turns off.
            lastActiveCropTimeMs = now - accumulatedPausedCropTimeMs;
        }
        lastCropRuleState = cropRule;

        // Détecte l'activation de la règle et accumule le temps de pause pour les meat
        if (meatRule) {
            if (!lastMeatRuleState) {
                accumulatedPausedMeatTimeMs = now - lastActiveMeatTimeMs;
            }
            lastActiveMeatTimeMs = now - accumulatedPausedMeatTimeMs;
        }
        lastMeatRuleState = meatRule;

        // Server only: persist and broadcast
        if (!isClient && level instanceof ServerLevel serverLevel) {
            // On the first call after a world load, get() first copies the saved clocks into these
            // statics, so the assignments below write the saved values back. After that, the
            // statics advanced by this method are what get saved.
            PreemptionSavedData data = PreemptionSavedData.get(serverLevel.getServer());
            data.accumulatedPausedCropTimeMs = accumulatedPausedCropTimeMs;
            data.accumulatedPausedMeatTimeMs = accumulatedPausedMeatTimeMs;
            data.lastActiveCropTimeMs = lastActiveCropTimeMs;
            data.lastActiveMeatTimeMs = lastActiveMeatTimeMs;
            data.lastCheckTimeMs = now;
            data.setDirty();

            // The rule values are read again instead of reusing cropRule and meatRule, and
            // compared with the last broadcast values that get() seeds on load.
            boolean currentCropRule = serverLevel.getGameRules().getBoolean(RULE_DO_CROP_PREEMPTION);
            boolean currentMeatRule = serverLevel.getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION);
            // Only a change of either rule sends a packet, with the clocks just saved above; the
            // saved data is still written on every call.
            if (currentCropRule != lastBroadcastCropRule || currentMeatRule != lastBroadcastMeatRule) {
                // The values are recorded before sending, so one change produces a single
                // broadcast even though tickTime runs many times per tick.
                lastBroadcastCropRule = currentCropRule;
                lastBroadcastMeatRule = currentMeatRule;
                broadcastSyncPacket(serverLevel.getServer());
            }
        }
    }

    /** Returns the current preemption time in milliseconds, adjusted for pauses. */
    public static long getCropNow(Level level) {
        // Determine if we're in client mode by checking level
        boolean isClient = level != null && level.isClientSide();

        // A null level counts as rule on, so the clock runs.
        boolean cropRule = isClient ? clientCropRuleEnabled :
                (level != null ? level.getGameRules().getBoolean(RULE_DO_CROP_PREEMPTION) : true);

        // When the rule is on, the clock is wall-clock time minus the total pause. When it is off,
        // the clock returns the frozen value, and expiry checks against it never move forward.
        if (cropRule) {
            // Temps actif : temps système - temps accumulé pendant les pauses
            return System.currentTimeMillis() - accumulatedPausedCropTimeMs;
        } else {
            // Temps figé : retourne le dernier temps actif enregistré
            return lastActiveCropTimeMs;
        }
    }

    /**
     * Meat counterpart of getCropNow, reading the meat rule and meat clock fields with the same
     * null and client handling.
     */
    public static long getMeatNow(Level level) {
        // Determine if we're in client mode by checking level
        boolean isClient = level != null && level.isClientSide();

        // A null level counts as rule on, as in getCropNow.
        boolean meatRule = isClient ? clientMeatRuleEnabled :
                (level != null ? level.getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION) : true);

        if (meatRule) {
            // Temps actif : temps système - temps accumulé pendant les pauses
            return System.currentTimeMillis() - accumulatedPausedMeatTimeMs;
        } else {
            // Temps figé : retourne le dernier temps actif enregistré
            return lastActiveMeatTimeMs;
        }
    }

    /**
     * Every read through this method advances both clocks first. On the server, that also updates
     * the saved data each time.
     */
    public static long getPreemptionTimeNow(Level level, ItemStack stack) {
        tickTime(level);
        // Items not in MEAT_ITEMS, including mod items and anything unlisted, read the crop clock.
        return isMeat(stack) ? getMeatNow(level) : getCropNow(level);
    }

    private static boolean isPreemptionEnabled(Level level, ItemStack stack) {
        // Clients use the synced flags because they cannot read server game rules.
        if (level != null && level.isClientSide()) {
            if (isMeat(stack)) {
                return clientMeatRuleEnabled;
            }
            return clientCropRuleEnabled;
        }

        // The server path reads game rules from level, so it requires a non-null level; the
        // callers here either check for null or pass a ServerLevel.
        if (isMeat(stack)) {
            return level.getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION);
        }
        return level.getGameRules().getBoolean(RULE_DO_CROP_PREEMPTION);
    }

    /** Returns true once the stack's expiry time has been reached. */
    public static boolean isExpired(ItemStack stack, Level level) {
        // Empty stacks and calls without a level are never expired.
        if (stack.isEmpty()) return false;
        if (level == null) return false;

        // Toujours mettre à jour le temps pour les clients
        // (le serveur modifie la logique de temps, le client la reçoit)
        tickTime(level);

        // While the matching rule is off, nothing expires, whatever its stored expiry says.
        if (!isPreemptionEnabled(level, stack)) {
            return false;
        }
        // Only stacks with a harvest stamp can expire; unstamped stacks, including the organic
        // matter produced by conversion, never do.
        if (!stack.has(HARVEST_TIME.get())) return false;
        long now = getPreemptionTimeNow(level, stack);
        // Expiry is inclusive: a stack spoils at the exact moment the clock reaches its expiry
        // time.
        long expiryTime = getOrBuildExpiry(stack, now);
        return now >= expiryTime;
    }

    /**
     * Stamps a stack with the full base lifetime, but only if it has no harvest time yet.
     */
    private static void tagIfNeeded(ItemStack stack, Level level) {
        // An existing harvest stamp is kept, so a stack that is already tracked keeps its earlier
        // dates.
        if (!stack.isEmpty() && !stack.has(HARVEST_TIME.get())) {
            long now = getPreemptionTimeNow(level, stack);
            stack.set(HARVEST_TIME.get(), normalizeExpiryTime(now));
            stack.set(EXPIRY_TIME.get(), normalizeExpiryTime(now + lifetimeMs(stack)));
        }
    }

    /**
     * Computes the expiry without writing it to the stack. A stored expiry wins, then harvest time
     * plus lifetime, then the current time plus lifetime.
     */
    private static long getOrBuildExpiry(ItemStack stack, long now) {
        Long storedExpiry = stack.get(EXPIRY_TIME.get());
        // The stored value already includes any quality scaling, 15% penalty or preservation
        // bonus, so it is returned unchanged.
        if (storedExpiry != null) return storedExpiry;

        // Without a stored expiry, it is rebuilt from the harvest stamp and the full base
        // lifetime, so any scaling applied at stamping is not part of this value.
        Long storedHarvest = stack.get(HARVEST_TIME.get());
        if (storedHarvest == null) {
            // Only reached when neither stamp exists; this gives a full lifetime from the current
            // time.
            return normalizeExpiryTime(now + lifetimeMs(stack));
        }
        return normalizeExpiryTime(storedHarvest + lifetimeMs(stack));
    }

    /**
     * A stack can be preserved only if it is tracked and has fewer than MAX_PRESERVATION_STEPS
     * steps.
     */
    private static boolean canBePreserved(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // At least one of the two stamps is required, so fresh untracked items cannot be preserved
        // before they are stamped.
        if (!stack.has(HARVEST_TIME.get()) && !stack.has(EXPIRY_TIME.get())) return false;
        Integer steps = stack.get(PRESERVATION_STEPS.get());
        return (steps == null ? 0 : steps) < MAX_PRESERVATION_STEPS;
    }

    /**
     * Moves the stack's expiry later by a share of its base lifetime, rounds it, and counts one
     * preservation step. It returns false without changing anything when the stack cannot be
     * preserved.
     */
    private static boolean applyPreservation(ItemStack stack, double preservationRatio, long minimumBonus, Level level) {
        if (!canBePreserved(stack)) return false;

        long now = getPreemptionTimeNow(level, stack);
        long base = lifetimeMs(stack);
        // The bonus is the larger of the minimum and ratio × base lifetime. Raw beef (302,400,000
        // ms) with salt at 0.35 gives 105,840,000 ms, about 29.4 hours, well above the one-hour
        // floor.
        long bonus = Math.max(minimumBonus, (long) (base * preservationRatio));

        // The bonus is added to the current expiry, not to the current time, so a stack that
        // expired long ago gains less useful time.
        stack.set(EXPIRY_TIME.get(), normalizeExpiryTime(getOrBuildExpiry(stack, now) + bonus));
        // A missing step count is treated as zero, so the first preservation stores 1.
        int current = stack.get(PRESERVATION_STEPS.get()) == null ? 0 : stack.get(PRESERVATION_STEPS.get());
        stack.set(PRESERVATION_STEPS.get(), current + 1);
        return true;
    }

    /**
     * Uses one item from the held stack and gives the player the leftover item, such as an empty
     * bottle after honey.
     */
    private static void consumeOne(ItemStack heldStack, Player player, ItemStack remainder) {
        // In creative (instabuild), nothing is used up and no leftover item is given.
        if (player.getAbilities().instabuild) return;
        heldStack.shrink(1);
        // If the leftover item does not fit in the inventory, it is dropped at the player instead
        // of being lost.
        if (!remainder.isEmpty() && !player.getInventory().add(remainder)) {
            player.drop(remainder, false);
        }
    }

    /**
     * Wraps a single block type so preservation-by-block checks go through one matcher.
     */
    private record BlockStatePreservationBlock(Block block) {
        private boolean matches(BlockState state) {
            // Compares blocks by identity and ignores block state properties.
            return state.getBlock() == block;
        }
    }

    // ── Tag harvested meat drops and cooked meat drops with harvest timestamps ────

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Only server-side drops are stamped, and only while the meat rule is on; meat dropped
        // while it is off stays untracked.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Check if meat preemption rule is enabled
        if (!level.getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION)) return;
        // Each dropped entity's stack is stamped with the current meat clock unless it already has
        // a harvest time.
        event.getDrops().forEach(itemEntity -> {
            ItemStack stack = itemEntity.getItem();
            if (isMeat(stack)) {
                // Ensure the tag is applied using the current preemption time
                tagIfNeeded(stack, level);
                // Re-apply the stack so the tag is present as an ItemEntity
                itemEntity.setItem(stack);
            }
        });
    }

    /**
     * A smelting result that is meat starts a fresh lifetime from the current meat clock, unless
     * it already has a harvest stamp.
     */
    @SubscribeEvent
    public static void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Check if meat preemption rule is enabled
        if (!level.getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION)) return;
        // The smelting result stack is stamped in place, so the stamp is on the stack the player
        // receives.
        ItemStack result = event.getSmelting();
        if (isMeat(result)) {
            // Apply the timestamp directly on the smelting output stack
            tagIfNeeded(result, level);
        }
    }

    /**
     * Fished meat is stamped under the meat rule; stacks are changed in place in the event's drop
     * list.
     */
    @SubscribeEvent
    public static void onItemFished(ItemFishedEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Check if meat preemption rule is enabled
        if (!level.getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION)) return;
        // Non-meat catches such as treasure are left untracked.
        event.getDrops().forEach(stack -> {
            if (isMeat(stack)) tagIfNeeded(stack, level);
        });
    }

    // ── Tag harvested crop drops ──────────────────────────────────────────────

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        // Block drops are stamped only under the crop rule and only for blocks isCrop accepts.
        ServerLevel level = event.getLevel();
        // Check if crop preemption rule is enabled
        if (!level.getGameRules().getBoolean(RULE_DO_CROP_PREEMPTION)) return;

        if (!isCrop(event.getState())) return;

        // The mark is used up before looping, so it applies to every drop of this one break and to
        // no later break at the same spot.
        boolean treated = consumeTreated(level, event.getPos());

        event.getDrops().forEach(itemEntity -> {
            ItemStack stack = itemEntity.getItem();
            // Empty stacks and seeds are left untracked, and so are stacks that already carry a
            // harvest time.
            if (stack.isEmpty() || isSeed(stack)) return;
            if (stack.has(HARVEST_TIME.get())) return;

            // Non-meat drops read the crop clock; a meat item from a crop block would read the
            // meat clock through isMeat.
            long now = getPreemptionTimeNow(level, stack);
            long baseLifetime = lifetimeMs(stack);
            // treated crops keep full lifetime; untreated crops lose 15% of it
            long lifetime = treated ? baseLifetime : (long) (baseLifetime * 0.85);

            // Untreated wheat gets 604,800,000 × 0.85 = 514,080,000 ms before the expiry is
            // rounded up to the next window.
            stack.set(HARVEST_TIME.get(), normalizeExpiryTime(now));
            stack.set(EXPIRY_TIME.get(), normalizeExpiryTime(now + lifetime));

            // The changed stack is set back on the item entity so the entity carries the stamped
            // stack.
            itemEntity.setItem(stack);
        });
    }

    // ── Preservation items ─────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onUsePreservationItem(PlayerInteractEvent.RightClickItem event) {
        // Handles right-clicking honey or salt, and preserves the item held in the off hand
        // instead of the clicked item.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        Player player = event.getEntity();
        ItemStack usedStack = event.getItemStack();

        // Any item other than a honey bottle or salt ends the handler here.
        boolean isHoney = usedStack.is(Items.HONEY_BOTTLE);
        boolean isSalt = usedStack.is(ModItems.SALT.get());
        if (!isHoney && !isSalt) return;

        // The target is always the off-hand stack, whichever hand triggered the event.
        ItemStack targetStack = player.getOffhandItem();
        if (!canBePreserved(targetStack)) return;
        // A paused rule blocks preservation for items of that category.
        if (!isPreemptionEnabled(level, targetStack)) return;

        // Salt preserves stronger and longer than honey.
        double ratio = isSalt ? 0.35 : 0.25;
        // Salt adds the larger of 35% of the base lifetime and one hour; honey adds the larger of
        // 25% and thirty minutes.
        long minimum = isSalt ? SALT_MIN_BONUS_MS : HONEY_MIN_BONUS_MS;
        // If applyPreservation refuses, for example because the step limit is reached, nothing is
        // used up and no message is shown.
        if (!applyPreservation(targetStack, ratio, minimum, level)) return;

        if (isHoney) {
            // Using honey gives back an empty glass bottle, which goes to the inventory or is
            // dropped on the ground.
            consumeOne(usedStack, player, new ItemStack(Items.GLASS_BOTTLE));
            player.displayClientMessage(Component.translatableWithFallback(
                    "message.eryndorrp_ressources.preservation.honey",
                    "Honey preservation applied (+25%)"
            ), true);
        } else {
            // Salt item on the hand: simple consumption of one item.
            consumeOne(usedStack, player, ItemStack.EMPTY);
            player.displayClientMessage(Component.translatableWithFallback(
                    "message.eryndorrp_ressources.preservation.salt",
                    "Salt preservation applied (+35%)"
            ), true);
        }
    }

    /**
     * Right-clicking a smoker with a tracked item preserves the held stack by the larger of 15% of
     * its base lifetime and fifteen minutes.
     */
    @SubscribeEvent
    public static void onUsePreservationBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        BlockState state = level.getBlockState(event.getPos());
        // Any other block leaves the click to normal handling.
        if (!PRESERVATION_BLOCK.matches(state)) return;

        ItemStack held = event.getItemStack();
        if (!canBePreserved(held)) return;
        if (!isPreemptionEnabled(level, held)) return;

        // For cooked cod (453,600,000 ms), 15% is 68,040,000 ms, about 18.9 hours.
        if (applyPreservation(held, 0.15, SMOKER_MIN_BONUS_MS, level)) {
            event.getEntity().displayClientMessage(Component.translatableWithFallback(
                    "message.eryndorrp_ressources.preservation.smoker",
                    "Smoker preservation applied (+15%)"
            ), true);
            // Canceling happens only after preservation succeeds, so the normal block interaction
            // does not also run; a failed attempt still opens the smoker as usual.
            event.setCanceled(true);
        }
    }

    // ── Tooltip ───────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Adds freshness, preservation and time-left lines to the tooltip, but only for stamped
        // stacks while their rule is on.
        ItemStack stack = event.getItemStack();
        Long harvestTime = stack.get(HARVEST_TIME.get());
        if (harvestTime == null) return;

        // Without a player entity there is no level to read rules or clocks from, so no lines are
        // added.
        Level level = event.getEntity() != null ? event.getEntity().level() : null;
        if (level == null) return;
        if (!isPreemptionEnabled(level, stack)) return;

        // On the client this advances the client statics, using the flags and pause totals from
        // the last sync packet.
        long now = getPreemptionTimeNow(level, stack);
        long lifetime = lifetimeMs(stack);
        long expiryTime = getOrBuildExpiry(stack, now);
        long remainingMs = Math.max(0L, expiryTime - now);
        // The percentage is measured against the base lifetime, so quality scaling can make it
        // start below 100 and preservation can push it above. Example: 3 days left of a 7-day
        // lifetime gives 259,200,000 × 100 / 604,800,000 = 42.
        long percent = remainingMs * 100L / lifetime;
        // Clamped to 0–100, so a preserved stack with more time left than its base lifetime shows
        // a full bar.
        int freshness = (int) Math.max(0L, Math.min(100L, percent));

        // 42% fills 42 × 20 / 100 = 8 bar characters and leaves 12 empty.
        int fill = freshness * BAR_WIDTH / 100;
        int empty = BAR_WIDTH - fill;

        // Above 66 is green, above 33 yellow, above 0 gold, and exactly 0 red; 42% shows yellow.
        ChatFormatting color = freshness > 66 ? ChatFormatting.GREEN
                : freshness > 33 ? ChatFormatting.YELLOW
                : freshness > 0 ? ChatFormatting.GOLD
                : ChatFormatting.RED;

        // The filled and empty parts use the same character and differ only in color.
        StringBuilder fillStr = new StringBuilder();
        for (int i = 0; i < fill; i++) fillStr.append('|');
        StringBuilder emptyStr = new StringBuilder();
        for (int i = 0; i < empty; i++) emptyStr.append('|');

        var bar = Component.literal("[").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(fillStr.toString()).withStyle(color))
                .append(Component.literal(emptyStr.toString()).withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(freshness + "%").withStyle(color));

        event.getToolTip().add(
                Component.translatableWithFallback(
                        "tooltip.eryndorrp_ressources.freshness",
                        "Freshness: "
                ).withStyle(ChatFormatting.GRAY)
                        .append(bar)
        );

        // The step count is shown even when it is zero, against the fixed maximum of four.
        int steps = stack.get(PRESERVATION_STEPS.get()) == null ? 0 : stack.get(PRESERVATION_STEPS.get());
        event.getToolTip().add(
                Component.translatableWithFallback(
                        "tooltip.eryndorrp_ressources.preservation",
                        "Preservation: "
                ).withStyle(ChatFormatting.DARK_GREEN)
                        .append(Component.literal(steps + "/" + MAX_PRESERVATION_STEPS).withStyle(ChatFormatting.DARK_GREEN))
        );

        // The time left is formatted from whole seconds; a stack at or past its expiry shows the
        // spoiled line instead.
        if (remainingMs > 0) {
            event.getToolTip().add(
                    Component.translatableWithFallback(
                            "tooltip.eryndorrp_ressources.expires_in",
                            "Expires in: "
                    ).withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(formatDuration(remainingMs / 1000L)).withStyle(ChatFormatting.GRAY))
            );
        } else {
            event.getToolTip().add(
                    Component.translatableWithFallback(
                            "tooltip.eryndorrp_ressources.spoiled",
                            "Spoiled"
                    )
                            .withStyle(ChatFormatting.DARK_RED)
            );
        }
    }

    /**
     * Turns seconds into text with at most two units, dropping seconds once hours appear.
     */
    private static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        // 3725 seconds gives "1h 2m", 125 gives "2m 5s", and 45 gives "45s".
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }

    // ── Periodic conversion (every second ≈ 20 ticks) ────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Once per second on the server, swaps expired stacks in the player's inventory and open
        // menu for organic matter of the same count.
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // The modulo uses the player's own tick count, so different players are checked on
        // different ticks.
        if (player.tickCount % 20 != 0) return; // every ~1 second

        Level level = player.level();
        boolean converted = false;

        // Check player inventory
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            // Each isExpired call also advances the clocks and updates the saved data.
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && isExpired(stack, level)) {
                int count = stack.getCount();
                // The replacement has no harvest stamp, so it is never checked for expiry again.
                player.getInventory().setItem(i, new ItemStack(ModItems.ORGANIC_MATTER.get(), count));
                converted = true;
            }
        }

        // Check every slot of the currently open menu
        if (player.containerMenu != null) {
            // The open menu can hold container slots outside the player inventory; inventory slots
            // already converted above are no longer expired here.
            for (int i = 0; i < player.containerMenu.slots.size(); i++) {
                Slot slot = player.containerMenu.slots.get(i);
                ItemStack stack = slot.getItem();
                if (stack.isEmpty()) continue;
                if (isExpired(stack, level)) {
                    int count = stack.getCount();
                    slot.set(new ItemStack(ModItems.ORGANIC_MATTER.get(), count));
                    converted = true;
                }
            }
        }

        // One sound and one smoke burst play per pass, however many stacks were converted.
        if (converted && level instanceof ServerLevel slevel) {
            slevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.7f, 0.8f);
            slevel.sendParticles(ParticleTypes.SMOKE,
                    player.getX(), player.getY() + 0.5, player.getZ(),
                    6, 0.2, 0.2, 0.2, 0.02);
        }
    }

    // ── Convert expired dropped item entities ─────────────────────────────────

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Expired items lying on the ground are converted in place, checked every 40 ticks of the
        // entity's own age.
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        if (itemEntity.level().isClientSide()) return;
        // Each item entity is checked at its own tick offset, which spreads the work over time.
        if (itemEntity.tickCount % 40 != 0) return; // every ~2 seconds

        ItemStack stack = itemEntity.getItem();
        if (stack.isEmpty()) return;

        // The entity keeps its position; only its stack becomes organic matter with the same
        // count.
        if (isExpired(stack, itemEntity.level())) {
            int count = stack.getCount();
            itemEntity.setItem(new ItemStack(ModItems.ORGANIC_MATTER.get(), count));
        }
    }

    // ── Server Tick: advance the preemption clocks for pause detection ────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Advances the clocks once per server tick using the overworld, so pauses are measured
        // even when no item is being checked.
        MinecraftServer server = event.getServer();
        if (server != null) {
            // Update the crop/meat time system using the overworld rules
            tickTime(server.overworld());
        }
    }

    // ── Player Join: Envoyer les temps et les règles au client ──────────────

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends a new player the saved clocks and the current rules so client tooltips match the
        // server.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;

        MinecraftServer server = serverPlayer.getServer();
        if (server != null) {
            // The saved data holds the clocks copied by the latest tickTime, so the values match
            // the last server tick.
            PreemptionSavedData data = PreemptionSavedData.get(server);

            // Récupère les règles du monde
            boolean cropRule = server.overworld().getGameRules().getBoolean(RULE_DO_CROP_PREEMPTION);
            boolean meatRule = server.overworld().getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION);

            // Envoie les données sauvegardées au joueur (y compris temps accumulé et règles)
            PacketDistributor.sendToPlayer(serverPlayer, new PreemptionSyncPacket(
                    data.accumulatedPausedCropTimeMs,
                    data.accumulatedPausedMeatTimeMs,
                    data.lastActiveCropTimeMs,
                    data.lastActiveMeatTimeMs,
                    cropRule,
                    meatRule
            ));
        }
    }

    /**
     * Rules as of the last broadcast; get() seeds them when it syncs, and tickTime compares
     * against them.
     */
    private static boolean lastBroadcastCropRule = true;
    private static boolean lastBroadcastMeatRule = true;

    // ── Broadcast préemption state to all players ──────────────────────────────

    public static void broadcastSyncPacket(MinecraftServer server) {
        // Sends every connected player the saved clocks and the current overworld rules.
        if (server == null) return;

        // Reads the saved data instead of the statics; when called from tickTime, the two were
        // just made equal.
        PreemptionSavedData data = PreemptionSavedData.get(server);
        boolean cropRule = server.overworld().getGameRules().getBoolean(RULE_DO_CROP_PREEMPTION);
        boolean meatRule = server.overworld().getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION);

        PacketDistributor.sendToAllPlayers(new PreemptionSyncPacket(
            data.accumulatedPausedCropTimeMs,
            data.accumulatedPausedMeatTimeMs,
            data.lastActiveCropTimeMs,
            data.lastActiveMeatTimeMs,
            cropRule,
            meatRule
        ));
    }

    // ── SavedData: Persistance des temps de préemption ──────────────────────

    public static class PreemptionSavedData extends SavedData {
        /**
         * Save file name for the overworld data storage.
         */
        private static final String FILE_NAME = "eryndorrp_preemption_data";

        public long accumulatedPausedCropTimeMs = 0L;
        public long accumulatedPausedMeatTimeMs = 0L;
        public long lastActiveCropTimeMs = 0L;
        public long lastActiveMeatTimeMs = 0L;
        /**
         * Zero means the data has not been initialized yet; get() uses it to detect a first
         * launch.
         */
        public long lastCheckTimeMs = 0L;
        /**
         * The instance whose values were last copied into the static clocks; a different instance,
         * for example after another world loads, triggers a fresh copy.
         */
        private static PreemptionSavedData synced;

        /**
         * Missing keys read as zero, so a partial file leaves those clocks at zero and lets get()
         * initialize the ones it handles.
         */
        public static PreemptionSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
            PreemptionSavedData data = new PreemptionSavedData();
            // The keys here must match the ones written in save.
            data.accumulatedPausedCropTimeMs = tag.getLong("PausedCropTime");
            data.accumulatedPausedMeatTimeMs = tag.getLong("PausedMeatTime");
            data.lastActiveCropTimeMs = tag.getLong("LastActiveCropTime");
            data.lastActiveMeatTimeMs = tag.getLong("LastActiveMeatTime");
            data.lastCheckTimeMs = tag.getLong("LastCheckTime");
            return data;
        }

        /**
         * Writes the five values under the same keys that load reads.
         */
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLong("PausedCropTime", accumulatedPausedCropTimeMs);
            tag.putLong("PausedMeatTime", accumulatedPausedMeatTimeMs);
            tag.putLong("LastActiveCropTime", lastActiveCropTimeMs);
            tag.putLong("LastActiveMeatTime", lastActiveMeatTimeMs);
            tag.putLong("LastCheckTime", lastCheckTimeMs);
            return tag;
        }

        /**
         * Fetches the overworld's instance, loading it from disk or creating an empty one,
         * initializes a first launch, and copies the values into the statics once per instance.
         */
        public static PreemptionSavedData get(MinecraftServer server) {
            DimensionDataStorage storage = server.overworld().getDataStorage();
            // The null data-fix type means no data fixing is applied to this file.
            PreemptionSavedData data = storage.computeIfAbsent(
                    new SavedData.Factory<>(
                            PreemptionSavedData::new,
                            PreemptionSavedData::load,
                            null
                    ),
                    FILE_NAME
            );

            // Initialise les temps si premier lancement de monde
            if (data.lastCheckTimeMs == 0L) {
                // On a first launch, both clocks start at the current wall-clock time with no
                // pause time, so getCropNow and lastActive agree.
                data.lastCheckTimeMs = System.currentTimeMillis();
                data.lastActiveCropTimeMs = System.currentTimeMillis();
                data.lastActiveMeatTimeMs = System.currentTimeMillis();
                data.setDirty();
            }

            // Synchronise les variables statiques avec les données sauvegardées, une fois par
            // chargement : ensuite ce sont les horloges statiques qui avancent et sont sauvegardées.
            if (data == synced) return data;
            // Marking the instance before copying makes later calls skip the copy, so saved values
            // overwrite the running clocks only once per load.
            synced = data;
            CropPreemption.accumulatedPausedCropTimeMs = data.accumulatedPausedCropTimeMs;
            CropPreemption.accumulatedPausedMeatTimeMs = data.accumulatedPausedMeatTimeMs;
            CropPreemption.lastActiveCropTimeMs = data.lastActiveCropTimeMs;
            CropPreemption.lastActiveMeatTimeMs = data.lastActiveMeatTimeMs;
            // Seeding the broadcast flags with the loaded rules means the first tickTime does not
            // send a packet unless a rule changes afterwards.
            lastBroadcastCropRule = server.overworld().getGameRules().getBoolean(RULE_DO_CROP_PREEMPTION);
            lastBroadcastMeatRule = server.overworld().getGameRules().getBoolean(RULE_DO_MEAT_PREEMPTION);

            return data;
        }
    }

    // ── Packet: Sync temps de préemption du serveur au client ──────────────

    /**
     * Packet pour synchroniser les temps et la règle de préemption du serveur au client.
     */
    public record PreemptionSyncPacket(
            long pausedCrop,
            long pausedMeat,
            long lastActiveCrop,
            long lastActiveMeat,
            boolean cropRuleEnabled,
            boolean meatRuleEnabled
    ) implements CustomPacketPayload {
        /**
         * Identifies this payload on the network; it must match the registration in init.
         */
        public static final CustomPacketPayload.Type<PreemptionSyncPacket> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "preemption_sync")
        );

        /**
         * The fields are encoded as four variable-length longs followed by two booleans, in the
         * order the record's constructor takes them.
         */
        public static final StreamCodec<FriendlyByteBuf, PreemptionSyncPacket> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG,
                PreemptionSyncPacket::pausedCrop,
                ByteBufCodecs.VAR_LONG,
                PreemptionSyncPacket::pausedMeat,
                ByteBufCodecs.VAR_LONG,
                PreemptionSyncPacket::lastActiveCrop,
                ByteBufCodecs.VAR_LONG,
                PreemptionSyncPacket::lastActiveMeat,
                ByteBufCodecs.BOOL,
                PreemptionSyncPacket::cropRuleEnabled,
                ByteBufCodecs.BOOL,
                PreemptionSyncPacket::meatRuleEnabled,
                PreemptionSyncPacket::new
        );

        /**
         * Returns the shared TYPE so the network layer finds the codec and handler registered for
         * it.
         */
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }
}
