/*
 * Implements a single-stack sack that holds up to 256 of one vanilla meat or fish. Its contents
 * live in three data components: the stored item id, a total count, and a list of freshness slots.
 * Each slot groups items that share a harvest time, expiry time and preservation step count. A
 * static right-click handler on the game event bus makes every change on the server: sneak-click
 * empties all slots, a click with valid meat in the offhand fills, and a plain click withdraws one
 * stack from the first slot. Filling re-sorts slots by expiry, so the earliest-expiring slot sits
 * at index 0. Expired slots come out as organic matter.
 */
package fr.belretix.eryndorrpressources.item;

import com.mojang.serialization.Codec;

import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.preemption.CropPreemption;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sac à viande.
 *
 * Caractéristiques :
 * - Validation viande/poisson. Capacité max : 256 items.
 * - Chaque lot entrant crée ou rejoint un slot via
 * {@link GrainSackItem.FreshnessSlot}.
 * - Deux modes :
 * - Shift-droit : vide tout le sac, slot par slot (les slots périmés
 * deviennent de la matière organique).
 * - Droit : retire un paquet FIFO (premier slot).
 * - Protection anti-mix basée sur le ratio de fraîcheur.
 */
public class MeatSackItem extends Item {
    /**
     * Limit on the total across all slots, checked against STORED_COUNT when filling; the tooltip
     * capacity bar is scaled to it.
     */
    public static final int MAX_CAPACITY = 256;

    /** Écart max autorisé entre la cargaison entrante et le meilleur slot du
     * sac. */
    private static final double MAX_FRESHNESS_GAP = 0.30;

    /** Items considérés comme “viande fraîche” (crue et cuite). */
    private static final Set<Item> VALID_MEATS = Set.of(
            Items.BEEF, Items.PORKCHOP, Items.MUTTON, Items.CHICKEN,
            Items.RABBIT, Items.COD, Items.SALMON,
            Items.COOKED_BEEF, Items.COOKED_PORKCHOP, Items.COOKED_MUTTON,
            Items.COOKED_CHICKEN, Items.COOKED_RABBIT, Items.COOKED_COD,
            Items.COOKED_SALMON);

    // -------------------------------------------------------------------------
    //                            DataComponents
    // -------------------------------------------------------------------------
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister
            .createDataComponents(Registries.DATA_COMPONENT_TYPE, "eryndorrp_ressources");

    /** Registry name (ResourceLocation as string) of the stored meat. */
    public static final Supplier<DataComponentType<String>> STORED_ITEM = DATA_COMPONENTS.registerComponentType(
            "msack_item",
            builder -> builder
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** Total items stored. */
    public static final Supplier<DataComponentType<Integer>> STORED_COUNT = DATA_COMPONENTS.registerComponentType(
            "msack_count",
            builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Per-slot freshness data. A slot is a group of meats that share the same
     * timers.
     */
    public static final Supplier<DataComponentType<List<GrainSackItem.FreshnessSlot>>> FRESHNESS_SLOTS = DATA_COMPONENTS
            .registerComponentType(
                    "msack_slots",
                    builder -> builder
                            .persistent(GrainSackItem.FreshnessSlot.CODEC.listOf())
                            .networkSynchronized(GrainSackItem.FreshnessSlot.LIST_STREAM_CODEC));

    // -------------------------------------------------------------------------
    // Enregistrement
    // -------------------------------------------------------------------------

    public static void init(IEventBus modEventBus) {
        // Component types must be registered on the mod bus before any stack can store them, so
        // init has to run during mod construction.
        DATA_COMPONENTS.register(modEventBus);
        // Registering the class, not an instance, is what lets the static @SubscribeEvent handler
        // below receive game-bus events.
        NeoForge.EVENT_BUS.register(MeatSackItem.class);
    }

    // -------------------------------------------------------------------------
    // Constructeur
    // -------------------------------------------------------------------------

    public MeatSackItem() {
        // One sack per stack, so each sack carries its own count and slot components.
        super(new Properties().stacksTo(1));
    }

    // -------------------------------------------------------------------------
    // API publique
    // -------------------------------------------------------------------------

    /**
     * Vérifie si l’item peut être mis dans la sache (viande crue/cuite vanilla).
     */
    public static boolean isValidMeat(ItemStack stack) {
        // Cooked and raw variants are separate entries, so a sack of beef refuses cooked beef
        // through the id check in the fill path.
        return VALID_MEATS.contains(stack.getItem());
    }

    // -------------------------------------------------------------------------
    //                             Helpers
    // -------------------------------------------------------------------------

    /** La sache est vide s'il n'y a pas de {@code STORED_COUNT} ou s'il est à 0. */
    private static boolean isSackEmpty(ItemStack sack) {
        Integer c = sack.get(STORED_COUNT.get());
        // A missing component and a count of zero or below both read as empty; every other branch
        // relies on this check rather than on the slot list.
        return c == null || c <= 0;
    }

    /** Retourne l’Item stocké dans la sache (null si vide). */
    private static Item getStoredItem(ItemStack sack) {
        String id = sack.get(STORED_ITEM.get());
        // A missing or blank id yields null, and callers then skip name, tooltip and withdrawal
        // output.
        if (id == null || id.isEmpty())
            return null;
        // tryParse returns null for a malformed id instead of throwing, and an unknown id falls
        // back to null through the registry lookup.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null)
            return null;
        // @formatter:off
        return BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        // @formatter:on
    }

    private static int getStoredCount(ItemStack sack) {
        Integer c = sack.get(STORED_COUNT.get());
        // A missing count reads as 0, which lets the fill path add to an empty sack without
        // special handling.
        return c == null ? 0 : c;
    }

    private static List<GrainSackItem.FreshnessSlot> getMutableSlots(ItemStack sack) {
        List<GrainSackItem.FreshnessSlot> base = sack.get(FRESHNESS_SLOTS.get());
        // Returns a copy so callers can add, replace, sort or remove entries without touching the
        // list held by the component; changes only take effect when the list is written back with
        // set. No component gives an empty list.
        return base == null ? new ArrayList<>() : new ArrayList<>(base);
    }

    /**
     * Ratio de fraîcheur du meilleur slot du sac (1.0 si le sac n'a aucun slot).
     */
    private static double bestFreshnessRatio(ItemStack sack, Item item, long now) {
        List<GrainSackItem.FreshnessSlot> slots = getMutableSlots(sack);
        // An empty sack sets no bar, so the anti-mix check then accepts any incoming freshness.
        if (slots.isEmpty())
            return 1.0;
        // Takes the freshest slot, so one old slot does not lower the bar: slots at 0.2 and 0.9
        // give 0.9.
        return slots.stream()
                .mapToDouble(s -> s.freshnessRatio(item, now))
                .max()
                .orElse(1.0);
    }

    /** Ratio de fraîcheur de la viande entrante. */
    private static double incomingFreshnessRatio(ItemStack meat, long now) {
        Long exp = meat.get(CropPreemption.EXPIRY_TIME.get());
        // Meat without an expiry timer counts as perfectly fresh.
        if (exp == null)
            return 1.0;
        long lifetime = CropPreemption.lifetimeMs(meat);
        // Expired meat is clamped to 0 rather than going negative.
        long remaining = Math.max(0, exp - now);
        // Example: lifetime 600000 ms and 150000 ms left gives 0.25; the min caps the ratio at 1.0
        // when the expiry lies further out than one lifetime.
        return Math.min(1.0, (double) remaining / lifetime);
    }

    /**
     * Ajoute ou fusionne la cargaison entrante dans la liste de slots, en
     * conservant l'ordre trié.
     */
    private static void mergeIntoSlots(ItemStack sack, ItemStack meat, int amount) {
        Long harvest = meat.get(CropPreemption.HARVEST_TIME.get());
        Long expiry = meat.get(CropPreemption.EXPIRY_TIME.get());
        Integer steps = meat.get(CropPreemption.PRESERVATION_STEPS.get());

        long now = System.currentTimeMillis();
        // Meat without timers gets a harvest time from now and an expiry one lifetime later, so it
        // enters as fresh.
        long h = harvest != null ? harvest : CropPreemption.normalizeExpiryTime(now);
        long e = expiry != null ? expiry : CropPreemption.normalizeExpiryTime(now + CropPreemption.lifetimeMs(meat));
        // Absent preservation steps count as 0, matching how applySlotFreshness omits the
        // component for 0 on the way out.
        int p = steps != null ? steps : 0;

        List<GrainSackItem.FreshnessSlot> slots = getMutableSlots(sack);
        boolean merged = false;
        for (int i = 0; i < slots.size(); i++) {
            GrainSackItem.FreshnessSlot s = slots.get(i);
            // All three values must match exactly; two batches with the same expiry but different
            // preservation steps stay in separate slots.
            if (s.harvestTime() == h && s.expiryTime() == e && s.preservationSteps() == p) {
                slots.set(i, s.withCount(s.count() + amount));
                merged = true;
                break;
            }
        }
        if (!merged) {
            // A new slot goes at the end, and the sort below moves it into place.
            slots.add(new GrainSackItem.FreshnessSlot(h, e, p, amount));
        }
        // Sorting by expiry keeps the slot that expires first at index 0, which the take-stack
        // path reads as its FIFO head; List.sort is stable, so equal expiries keep insertion
        // order.
        slots.sort(Comparator.comparingLong(GrainSackItem.FreshnessSlot::expiryTime));

        // Writing the list back is required because getMutableSlots handed out a copy.
        sack.set(FRESHNESS_SLOTS.get(), slots);
    }

    /** Supprime tous les slots et métadonnées du stack. */
    private static void clearSack(ItemStack sack) {
        // Removing all three components returns the sack to the state isSackEmpty and
        // getStoredItem treat as empty, so the next fill accepts any meat type.
        sack.remove(STORED_ITEM.get());
        sack.remove(STORED_COUNT.get());
        sack.remove(FRESHNESS_SLOTS.get());
    }

    /**
     * Applique les données de fraîcheur du slot sur le stack retiré du sac.
     */
    private static ItemStack applySlotFreshness(GrainSackItem.FreshnessSlot slot, ItemStack out) {
        out.set(CropPreemption.HARVEST_TIME.get(), slot.harvestTime());
        out.set(CropPreemption.EXPIRY_TIME.get(), slot.expiryTime());
        // Zero steps are not written, so the output stack carries no PRESERVATION_STEPS component
        // in that case.
        if (slot.preservationSteps() > 0) {
            out.set(CropPreemption.PRESERVATION_STEPS.get(), slot.preservationSteps());
        }
        return out;
    }

    /**
     * Formate une durée en secondes de façon lisible.
     */
    private static String formatDuration(long seconds) {
        // Example: 3725 seconds gives 1 h, 2 m, 5 s and prints "1h 2m", dropping seconds; 125
        // seconds prints "2m 5s".
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0)
            return h + "h " + m + "m";
        if (m > 0)
            return m + "m " + s + "s";
        return s + "s";
    }

    // -------------------------------------------------------------------------
    // Surcharges d’Item
    // -------------------------------------------------------------------------

    @Override
    public Component getName(ItemStack stack) {
        // The stored item is shown in brackets only when the count is positive and the id still
        // resolves to a registered item; otherwise the plain name is used.
        if (!isSackEmpty(stack)) {
            Item stored = getStoredItem(stack);
            if (stored != null) {
                return Component.translatableWithFallback("item.eryndorrp_ressources.meat_sack", "Meat Sack")
                        .append(Component.literal(" [").withStyle(ChatFormatting.DARK_GRAY))
                        .append(new ItemStack(stored).getHoverName().copy().withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("]").withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        return Component.translatableWithFallback("item.eryndorrp_ressources.meat_sack", "Meat Sack");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> components, TooltipFlag flag) {
        // Empty is decided by the count alone, so a sack with leftover slots but no count still
        // shows "Empty".
        if (isSackEmpty(stack)) {
            components.add(
                    Component.translatableWithFallback("item.eryndorrp_ressources.meat_sack.empty", "Empty")
                            .withStyle(ChatFormatting.GRAY));
        } else {
            Item stored = getStoredItem(stack);
            int totalCount = getStoredCount(stack);

            if (stored != null) {
                components.add(
                        Component
                                .translatableWithFallback("item.eryndorrp_ressources.meat_sack.contains", "Contains: ")
                                .withStyle(ChatFormatting.GRAY)
                                .append(
                                        new ItemStack(stored).getHoverName().copy().withStyle(ChatFormatting.YELLOW))
                                .append(Component.literal(" x" + totalCount).withStyle(ChatFormatting.WHITE)));

                // Integer division into a 20-character bar: 128 of 256 gives 10 bars, and 255
                // gives 19, so the bar is full only at capacity.
                int capFilled = totalCount * 20 / MAX_CAPACITY;
                StringBuilder capBar = new StringBuilder("[");
                for (int i = 0; i < capFilled; i++)
                    capBar.append('|');
                for (int i = capFilled; i < 20; i++)
                    capBar.append(' ');
                capBar.append("] ").append(totalCount).append("/").append(MAX_CAPACITY);
                components.add(Component.literal(capBar.toString())
                        .withStyle(totalCount >= MAX_CAPACITY ? ChatFormatting.GOLD : ChatFormatting.DARK_GREEN));

                List<GrainSackItem.FreshnessSlot> slots = getMutableSlots(stack);
                if (!slots.isEmpty()) {
                    // The lifetime comes from a fresh stack of the stored item with no components,
                    // so every slot's percentage uses the item's base lifetime.
                    long now = System.currentTimeMillis();
                    // @formatter:off
                    long lifetime = CropPreemption.lifetimeMs(new ItemStack(stored));
                    // @formatter:on

                    for (GrainSackItem.FreshnessSlot slot : slots) {
                        long remaining = Math.max(0, slot.expiryTime() - now);
                        // Remaining time as a percentage clamped to 0 to 100: 450000 ms left of
                        // 600000 gives 75, shown green; above 66 is green, above 33 yellow, above
                        // 0 gold, and 0 red.
                        int pct = (int) Math.max(0, Math.min(100, remaining * 100 / lifetime));
                        // @formatter:off
                        ChatFormatting color = pct > 66 ? ChatFormatting.GREEN :
                                               pct > 33 ? ChatFormatting.YELLOW :
                                               pct > 0  ? ChatFormatting.GOLD : ChatFormatting.RED;
                        // Ten segments, rounded down: 57% fills 5 and leaves 5 drawn in dark gray.
                        int filled = pct * 10 / 100;
                        String filledPart = "|".repeat(filled);
                        String emptyPart = "|".repeat(10 - filled);
                        // @formatter:on

                        Component line = Component.literal("  [").withStyle(ChatFormatting.DARK_GRAY)
                                .append(Component.literal(filledPart).withStyle(color))
                                .append(Component.literal(emptyPart).withStyle(ChatFormatting.DARK_GRAY))
                                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY))
                                .append(Component.literal(pct + "%").withStyle(color))
                                .append(Component.literal(" x" + slot.count()).withStyle(ChatFormatting.GRAY));

                        // A star with the step count marks slots that carry preservation steps.
                        if (slot.preservationSteps() > 0) {
                            line = line.copy().append(Component.literal(" ★" + slot.preservationSteps())
                                    .withStyle(ChatFormatting.AQUA));
                        }
                        // Expired slots get a stale tag instead of a countdown; otherwise the
                        // milliseconds left are converted to seconds for formatDuration.
                        if (remaining <= 0) {
                            line = line.copy()
                                    .append(Component.literal(" [PÉRIMÉ]").withStyle(ChatFormatting.DARK_RED));
                        } else {
                            line = line.copy().append(Component.literal(" (" + formatDuration(remaining / 1000) + ")")
                                    .withStyle(ChatFormatting.DARK_GRAY));
                        }
                        components.add(line);
                    }
                }
            }
        }

        // The usage hint is added in every state, including an empty sack.
        components.add(Component
                .translatableWithFallback("item.eryndorrp_ressources.meat_sack.hint",
                        "Right-click [meat/fish in offhand]: fill | Right-click: take stack | Sneak+Right-click: empty all")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    // -------------------------------------------------------------------------
    // Interaction avec la main droite
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the server handles the click; on the client the method returns before changing
        // anything.
        if (!(event.getEntity().level() instanceof ServerLevel))
            return;
        // The sack must be in the main hand because the offhand is read as the meat to add.
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        ItemStack sack = event.getItemStack();
        if (!(sack.getItem() instanceof MeatSackItem))
            return;

        Player player = event.getEntity();
        ItemStack offhand = player.getOffhandItem();

        // ==========================================================
        // 1. EMPTY SACK (Shift + Right Click)
        // ==========================================================
        if (player.isShiftKeyDown()) {
            // Sneak-clicking an empty sack does nothing, but the event is still cancelled below.
            if (!isSackEmpty(sack)) {
                Item stored = getStoredItem(sack);
                if (stored != null) {
                    long now = System.currentTimeMillis();
                    // Slots are walked in stored order, earliest expiry first, over a copy that
                    // the loop never modifies.
                    for (GrainSackItem.FreshnessSlot slot : getMutableSlots(sack)) {
                        int rem = slot.count();
                        // @formatter:off
                        boolean expired = slot.expiryTime() <= now;
                        while (rem > 0) {
                            // Each slot is handed out in chunks no larger than the item's max
                            // stack size: 80 beef in a 64-stack gives 64 then 16.
                            int take = Math.min(rem, new ItemStack(stored).getMaxStackSize());
                            // An expired slot becomes the same number of organic matter with no
                            // freshness data; a fresh slot gets its timers copied onto the meat.
                            ItemStack out = expired ? new ItemStack(ModItems.ORGANIC_MATTER.get(), take) :
                                                      applySlotFreshness(slot, new ItemStack(stored, take));
                            // Inventory.add may insert only part of the stack and shrink it; any
                            // remainder, or a stack it refused, is dropped at the player.
                            if (!player.getInventory().add(out) || !out.isEmpty())
                                player.drop(out, false);
                            rem -= take;
                        }
                        // @formatter:on
                    }

                    // Clearing happens only after every slot has been handed out; if the stored id
                    // no longer resolves, nothing is given and the sack is left as is.
                    clearSack(sack);
                    player.displayClientMessage(
                            Component.translatableWithFallback("message.eryndorrp_ressources.meat_sack.emptied",
                                    "Sack emptied."),
                            true);
                }
            }
            event.setCanceled(true);
            return;
        }

        // ==========================================================
        // 2. FILL SACK (Offhand is valid meat)
        // ==========================================================
        if (!offhand.isEmpty() && isValidMeat(offhand)) {
            // A sack with no stored id accepts any valid meat; otherwise the offhand item's
            // registry id must equal it exactly.
            String storedId = sack.get(STORED_ITEM.get());
            int inCount = getStoredCount(sack);
            String toAddId = BuiltInRegistries.ITEM.getKey(offhand.getItem()).toString();

            if (storedId != null && !storedId.equals(toAddId)) {
                player.displayClientMessage(
                        Component
                                .translatableWithFallback("message.eryndorrp_ressources.meat_sack.wrong_type",
                                        "This sack already contains a different item!"),
                        true);
                event.setCanceled(true);
                return;
            }

            // A full sack is refused before freshness is compared.
            if (inCount >= MAX_CAPACITY) {
                player.displayClientMessage(
                        Component.translatableWithFallback("message.eryndorrp_ressources.meat_sack.full",
                                "The sack is full!"),
                        true);
                event.setCanceled(true);
                return;
            }

            long now = System.currentTimeMillis();

            // Anti-mix: refuse si la cargaison entrante est trop moins fraîche que le sac
            if (!isSackEmpty(sack)) {
                Item ref = getStoredItem(sack);
                // If the stored id cannot be resolved, the offhand item stands in as the reference
                // for the slot ratios.
                double best = bestFreshnessRatio(sack, ref != null ? ref : offhand.getItem(), now);
                double incoming = incomingFreshnessRatio(offhand, now);
                // Example: best slot 0.9 and incoming 0.5 give a gap of 0.4, which is refused;
                // incoming 0.65 gives 0.25, which is accepted.
                if (best - incoming > MAX_FRESHNESS_GAP) {
                    player.displayClientMessage(
                            Component
                                    .translatableWithFallback(
                                            "message.eryndorrp_ressources.meat_sack.too_stale",
                                            "Too stale to mix with the sack's fresher contents! (>30% gap)"),
                            true);
                    event.setCanceled(true);
                    return;
                }
            }

            // Takes only what fits: 240 stored and 64 in the offhand moves 16, leaving 48 in the
            // offhand.
            int canTake = Math.min(offhand.getCount(), MAX_CAPACITY - inCount);
            sack.set(STORED_ITEM.get(), toAddId);
            sack.set(STORED_COUNT.get(), inCount + canTake);
            // Reads the offhand's timer components, so it runs before the offhand is shrunk below.
            mergeIntoSlots(sack, offhand, canTake);

            // In creative mode the offhand is not consumed, yet the sack still gains the items.
            if (!player.getAbilities().instabuild) {// @formatter:off
            offhand.shrink(canTake);
                        // Once the offhand is used up it is explicitly replaced with the empty
                        // stack.
                        if (offhand.isEmpty()) player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
                }// @formatter:on

            player.displayClientMessage(
                    Component.translatableWithFallback("message.eryndorrp_ressources.meat_sack.packed",
                            "Added to sack."),
                    true);
            // Cancelling stops the normal item use for every fill attempt, accepted or refused.
            event.setCanceled(true);
            return;
        }

        // ==========================================================
        // 3. TAKE STACK (No valid meat in offhand, Main Click)
        // ==========================================================
        if (!isSackEmpty(sack)) {
            // A plain click with no valid meat in the offhand withdraws; with an empty sack the
            // event is left uncancelled.
            Item stored = getStoredItem(sack);
            if (stored != null) {
                List<GrainSackItem.FreshnessSlot> slots = getMutableSlots(sack);
                if (!slots.isEmpty()) {
                    // FIFO: retrait dans le slot qui expire le plus tôt
                    GrainSackItem.FreshnessSlot oldest = slots.get(0);
                    // At most one stack leaves per click: a head slot of 80 with max stack 64
                    // gives 64 and leaves 16 in the slot.
                    int take = Math.min(oldest.count(), new ItemStack(stored).getMaxStackSize());
                    long now = System.currentTimeMillis();
                    boolean expired = oldest.expiryTime() <= now;

                    // As when emptying, an expired head slot yields organic matter instead of
                    // meat.
                    ItemStack out = expired ? new ItemStack(ModItems.ORGANIC_MATTER.get(), take)
                            : applySlotFreshness(oldest, new ItemStack(stored, take));

                    // Any part the inventory cannot hold is dropped, so the withdrawn count is
                    // removed from the sack either way.
                    if (!player.getInventory().add(out) || !out.isEmpty())
                        player.drop(out, false);

                    // Mise à jour ou suppression du slot retiré
                    int slotRem = oldest.count() - take;
                    // @formatter:off
                    if (slotRem <= 0) slots.remove(0);
                    else slots.set(0, oldest.withCount(slotRem));

                    // Mise à jour du compteur total
                    int newTotal = getStoredCount(sack) - take;
                    // Slots and count are written back only while both remain; otherwise the sack
                    // is cleared so the three components stay consistent.
                    if (newTotal > 0 && !slots.isEmpty()) {
                        sack.set(FRESHNESS_SLOTS.get(), slots);
                        sack.set(STORED_COUNT.get(), newTotal);
                    } else clearSack(sack);
                }
            }
            // @formatter:on

            event.setCanceled(true);
        }
    }
}
