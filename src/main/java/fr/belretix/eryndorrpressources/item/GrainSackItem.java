/*
 * Implements a single-stack sack item that holds up to 256 of one crop type, recording each
 * batch's harvest time, expiry time and preservation steps as freshness slots in data components
 * on the sack stack. Grain enters through tryPackItemDirect or a main-hand right-click with valid
 * grain in the offhand; both refuse a different crop, a full sack, or grain whose freshness ratio
 * trails the sack's freshest slot by more than 0.30. A plain right-click hands out up to one
 * max-size stack from the first slot, and a sneaking right-click empties every slot. Slots whose
 * expiry has passed come out as organic matter instead of the crop. The total count component and
 * the sum of slot counts are updated together on every path.
 */
package fr.belretix.eryndorrpressources.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.preemption.CropPreemption;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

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
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class GrainSackItem extends Item {

    /**
     * Upper bound on the stored total; packing takes only MAX_CAPACITY minus the current total,
     * e.g. 200 stored and 64 offered moves 56.
     */
    public static final int MAX_CAPACITY = 256;
    /**
     * Largest allowed drop from the sack's freshest slot ratio to the incoming grain's ratio; a
     * larger drop refuses the pack.
     */
    private static final double MAX_FRESHNESS_GAP = 0.30;

    // === FreshnessSlot ===

    public record FreshnessSlot(long harvestTime, long expiryTime, int preservationSteps, int count) {

        /**
         * Persistent form keyed by one-letter field names; this is the codec FRESHNESS_SLOTS uses
         * for saving.
         */
        static final Codec<FreshnessSlot> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                        Codec.LONG.fieldOf("h").forGetter(FreshnessSlot::harvestTime),
                        Codec.LONG.fieldOf("e").forGetter(FreshnessSlot::expiryTime),
                        Codec.INT.fieldOf("p").forGetter(FreshnessSlot::preservationSteps),
                        Codec.INT.fieldOf("c").forGetter(FreshnessSlot::count))
                .apply(inst, FreshnessSlot::new));

        /**
         * Network form writing the four fields as var-length numbers; decode must read them in the
         * same order as encode writes them, which Java's left-to-right argument evaluation
         * guarantees.
         */
        static final StreamCodec<ByteBuf, FreshnessSlot> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public FreshnessSlot decode(ByteBuf buf) {
                // Arguments run left to right: harvest, expiry, preservation steps, count.
                return new FreshnessSlot(ByteBufCodecs.VAR_LONG.decode(buf), ByteBufCodecs.VAR_LONG.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf));
            }

            @Override
            public void encode(ByteBuf buf, FreshnessSlot slot) {
                ByteBufCodecs.VAR_LONG.encode(buf, slot.harvestTime());
                ByteBufCodecs.VAR_LONG.encode(buf, slot.expiryTime());
                ByteBufCodecs.VAR_INT.encode(buf, slot.preservationSteps());
                ByteBufCodecs.VAR_INT.encode(buf, slot.count());
            }
        };

        /**
         * Length-prefixed list codec used to sync FRESHNESS_SLOTS to clients.
         */
        static final StreamCodec<ByteBuf, List<FreshnessSlot>> LIST_STREAM_CODEC = new StreamCodec<>() {
            @Override
            public List<FreshnessSlot> decode(ByteBuf buf) {
                int size = ByteBufCodecs.VAR_INT.decode(buf);
                // each encoded slot takes at least one byte per field
                if (size < 0 || size > buf.readableBytes() / 4) {
                    // Rejecting here happens before the list is allocated, so a size the buffer
                    // could never fill costs no memory; e.g. with 10 readable bytes at most 2
                    // slots are accepted.
                    throw new DecoderException("Invalid freshness slot count: " + size);
                }
                List<FreshnessSlot> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(STREAM_CODEC.decode(buf));
                return list;
            }

            @Override
            public void encode(ByteBuf buf, List<FreshnessSlot> list) {
                ByteBufCodecs.VAR_INT.encode(buf, list.size());
                for (FreshnessSlot s : list) STREAM_CODEC.encode(buf, s);
            }
        };

        /**
         * Returns remaining life as a fraction of the item's full lifetime, clamped to 0..1; e.g.
         * a 100000 ms lifetime with 25000 ms left gives 0.25, and a passed expiry gives 0.
         */
        double freshnessRatio(Item item, long now) {
            // The lifetime comes from a fresh one-item stack of the given item, so it reflects the
            // crop type rather than any particular stack.
            long lifetime = CropPreemption.lifetimeMs(new ItemStack(item));
            long remaining = Math.max(0, expiryTime - now);
            return Math.min(1.0, (double) remaining / lifetime);
        }

        /**
         * Records are immutable, so a count change produces a new slot that callers put back into
         * the list.
         */
        FreshnessSlot withCount(int newCount) {
            return new FreshnessSlot(harvestTime, expiryTime, preservationSteps, newCount);
        }
    }

    // === DataComponents ===

    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "eryndorrp_ressources");

    /**
     * Registry id of the stored crop as a string; getStoredItem resolves it back to an Item.
     */
    public static final java.util.function.Supplier<DataComponentType<String>> STORED_ITEM =
            DATA_COMPONENTS.registerComponentType("sack_item",
                    builder -> builder.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /**
     * Running total across all slots; isSackEmpty treats absence or a value of zero or less as
     * empty.
     */
    public static final java.util.function.Supplier<DataComponentType<Integer>> STORED_COUNT =
            DATA_COMPONENTS.registerComponentType("sack_count",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Batches of stored grain, kept sorted by ascending expiry so index 0 expires first.
     */
    public static final java.util.function.Supplier<DataComponentType<List<FreshnessSlot>>> FRESHNESS_SLOTS =
            DATA_COMPONENTS.registerComponentType("sack_slots",
                    builder -> builder.persistent(FreshnessSlot.CODEC.listOf())
                            .networkSynchronized(FreshnessSlot.LIST_STREAM_CODEC));

    public static final java.util.function.Supplier<DataComponentType<Long>> LEGACY_HARVEST_TIME =
            DATA_COMPONENTS.registerComponentType("sack_harvest_time",
                    builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));

    public static final java.util.function.Supplier<DataComponentType<Long>> LEGACY_EXPIRY_TIME =
            DATA_COMPONENTS.registerComponentType("sack_expiry_time",
                    builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));

    public static final java.util.function.Supplier<DataComponentType<Integer>> LEGACY_PRESERVATION_STEPS =
            DATA_COMPONENTS.registerComponentType("sack_preservation_steps",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Registers the components on the mod bus and subscribes the class itself to the game bus,
     * which picks up the static onRightClickItem handler.
     */
    public static void init(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
        NeoForge.EVENT_BUS.register(GrainSackItem.class);
    }

    public GrainSackItem() {
        // Stack size 1 keeps each sack's components tied to exactly one sack.
        super(new Item.Properties().stacksTo(1));
    }

    private static final Set<Item> VALID_GRAINS = Set.of(
            Items.WHEAT, Items.BEETROOT, Items.CARROT, Items.POTATO,
            Items.POISONOUS_POTATO, Items.MELON_SLICE, Items.PUMPKIN,
            Items.SWEET_BERRIES, Items.SUGAR_CANE, Items.COCOA_BEANS);

    /**
     * Empty stacks never qualify; otherwise the item must be in VALID_GRAINS or be one of the four
     * mod items checked below.
     */
    public static boolean isValidGrain(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        if (VALID_GRAINS.contains(item)) return true;
        return item == ModItems.DIRTY_CARROT.get() || item == ModItems.DIRTY_POTATO.get()
                || item == ModItems.DIRTY_BEETROOT.get() || item == ModItems.STRAW.get();
    }

    // === Server helpers ===

    /**
     * Packs a full grain ItemStack directly.
     * Checks type compatibility, capacity and freshness gap.
     */
    public static boolean tryPackItemDirect(ItemStack sack, ItemStack grain, net.minecraft.world.entity.player.Player player) {
        // Both guards return false without touching either stack.
        if (sack.isEmpty() || !(sack.getItem() instanceof GrainSackItem)) return false;
        if (grain.isEmpty() || !isValidGrain(grain)) return false;

        String storedId = sack.get(STORED_ITEM.get());
        int inCount = getStoredCount(sack);
        String toAddId = BuiltInRegistries.ITEM.getKey(grain.getItem()).toString();

        // A sack with no stored id accepts any valid grain; otherwise the registry ids must match
        // exactly.
        if (storedId != null && !storedId.equals(toAddId)) return false;
        if (inCount >= MAX_CAPACITY) return false;

        long now = System.currentTimeMillis();
        // An empty sack skips the freshness check, so its first batch is never refused for
        // staleness.
        if (!isSackEmpty(sack)) {
            var ref = getStoredItem(sack);
            // Falls back to the incoming grain's item for the lifetime when the stored id no
            // longer resolves.
            double best = bestFreshnessRatio(sack, ref != null ? ref : grain.getItem(), now);
            double incoming = incomingFreshnessRatio(grain, now);
            // Only a drop counts: fresher incoming grain gives a negative difference and always
            // passes; e.g. best 0.9 against incoming 0.5 is 0.4 and is refused, against 0.7 it is
            // 0.2 and accepted.
            if (best - incoming > MAX_FRESHNESS_GAP) return false;
        }

        // Takes what fits; the capacity check above already ensures room, so this only guards a
        // grain count of zero or less.
        int canTake = Math.min(grain.getCount(), MAX_CAPACITY - inCount);
        if (canTake <= 0) return false;

        // The id is written even when already present, so an empty sack adopts the grain's type
        // here.
        sack.set(STORED_ITEM.get(), toAddId);
        sack.set(STORED_COUNT.get(), inCount + canTake);
        mergeIntoSlots(sack, grain, canTake);
        // A player in creative mode keeps their grain; with no player the grain is always
        // consumed.
        if (player != null && !player.getAbilities().instabuild) grain.shrink(canTake);
        else if (player == null) grain.shrink(canTake);
        return true;
    }

    private static boolean isSackEmpty(ItemStack sack) {
        Integer count = sack.get(STORED_COUNT.get());
        return count == null || count <= 0;
    }

    /**
     * Returns null for a missing, empty, unparsable or unregistered id, so callers must check
     * before using the item.
     */
    private static Item getStoredItem(ItemStack sack) {
        String id = sack.get(STORED_ITEM.get());
        if (id == null || id.isEmpty()) return null;
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
        if (rl == null) return null;
        return BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
    }

    private static int getStoredCount(ItemStack sack) {
        Integer count = sack.get(STORED_COUNT.get());
        return count == null ? 0 : count;
    }

    /**
     * Always returns a new list, so edits do not reach the sack until the caller stores the list
     * back with sack.set.
     */
    private static List<FreshnessSlot> getMutableSlots(ItemStack sack) {
        List<FreshnessSlot> slots = sack.get(FRESHNESS_SLOTS.get());
        return slots == null ? new ArrayList<>() : new ArrayList<>(slots);
    }

    /**
     * The freshest slot sets the bar the incoming grain is compared against; no slots counts as
     * fully fresh.
     */
    private static double bestFreshnessRatio(ItemStack sack, Item item, long now) {
        List<FreshnessSlot> slots = getMutableSlots(sack);
        if (slots.isEmpty()) return 1.0;
        return slots.stream().mapToDouble(s -> s.freshnessRatio(item, now)).max().orElse(1.0);
    }

    /**
     * Grain without an expiry component counts as fully fresh, so it passes any gap check.
     */
    private static double incomingFreshnessRatio(ItemStack grain, long now) {
        Long expiry = grain.get(CropPreemption.EXPIRY_TIME.get());
        if (expiry == null) return 1.0;
        long lifetime = CropPreemption.lifetimeMs(grain);
        long remaining = Math.max(0, expiry - now);
        return Math.min(1.0, (double) remaining / lifetime);
    }

    /**
     * Adds amount to the slot whose harvest time, expiry time and preservation steps all equal the
     * grain's, or appends a new slot; then re-sorts and stores the list.
     */
    private static void mergeIntoSlots(ItemStack sack, ItemStack grain, int amount) {
        Long harvest = grain.get(CropPreemption.HARVEST_TIME.get());
        Long expiry = grain.get(CropPreemption.EXPIRY_TIME.get());
        Integer steps = grain.get(CropPreemption.PRESERVATION_STEPS.get());
        long now = System.currentTimeMillis();
        // Missing timestamps are filled from the current time and the crop's lifetime, both passed
        // through CropPreemption's normalization; missing steps count as 0.
        long h = harvest != null ? harvest : CropPreemption.normalizeExpiryTime(now);
        long e = expiry != null ? expiry : CropPreemption.normalizeExpiryTime(now + CropPreemption.lifetimeMs(grain));
        int p = steps != null ? steps : 0;

        List<FreshnessSlot> slots = getMutableSlots(sack);
        boolean merged = false;
        for (int i = 0; i < slots.size(); i++) {
            FreshnessSlot s = slots.get(i);
            if (s.harvestTime() == h && s.expiryTime() == e && s.preservationSteps() == p) {
                slots.set(i, s.withCount(s.count() + amount));
                merged = true;
                break;
            }
        }
        if (!merged) slots.add(new FreshnessSlot(h, e, p, amount));
        // Sorting by expiry keeps the soonest-expiring batch at index 0, which is the batch a
        // plain right-click hands out first.
        slots.sort(Comparator.comparingLong(FreshnessSlot::expiryTime));
        sack.set(FRESHNESS_SLOTS.get(), slots);
    }

    /**
     * Removing all three components returns the sack to the state isSackEmpty and getStoredItem
     * treat as empty and untyped.
     */
    private static void clearSack(ItemStack sack) {
        sack.remove(STORED_ITEM.get());
        sack.remove(STORED_COUNT.get());
        sack.remove(FRESHNESS_SLOTS.get());
    }

    /**
     * Copies a slot's freshness data onto an outgoing stack; zero preservation steps leave that
     * component unset, which mergeIntoSlots reads back as 0.
     */
    private static ItemStack applySlotFreshness(FreshnessSlot slot, ItemStack out) {
        out.set(CropPreemption.HARVEST_TIME.get(), slot.harvestTime());
        out.set(CropPreemption.EXPIRY_TIME.get(), slot.expiryTime());
        if (slot.preservationSteps() > 0) out.set(CropPreemption.PRESERVATION_STEPS.get(), slot.preservationSteps());
        return out;
    }

    /**
     * Shows at most two units, dropping the smallest: 3725 gives "1h 2m", 125 gives "2m 5s", 42
     * gives "42s".
     */
    private static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }

    @Override
    public Component getName(ItemStack stack) {
        // An empty sack or an unresolvable id falls through to the plain name.
        if (!isSackEmpty(stack)) {
            Item stored = getStoredItem(stack);
            if (stored != null) {
                return Component.translatableWithFallback("item.eryndorrp_ressources.grain_sack", "Grain Sack")
                        .append(Component.literal(" [").withStyle(ChatFormatting.DARK_GRAY))
                        .append(new ItemStack(stored).getHoverName().copy().withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("]").withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        return Component.translatableWithFallback("item.eryndorrp_ressources.grain_sack", "Grain Sack");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> components, TooltipFlag flag) {
        // The empty message shows only when the total is absent or not positive; the usage hint at
        // the end is added in every case.
        if (isSackEmpty(stack)) {
            components.add(Component.translatableWithFallback("item.eryndorrp_ressources.grain_sack.empty", "Empty")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            Item stored = getStoredItem(stack);
            int totalCount = getStoredCount(stack);
            if (stored != null) {
                components.add(
                        Component.translatableWithFallback("item.eryndorrp_ressources.grain_sack.contains", "Contains: ")
                                .withStyle(ChatFormatting.GRAY)
                                .append(new ItemStack(stored).getHoverName().copy().withStyle(ChatFormatting.YELLOW))
                                .append(Component.literal(" x" + totalCount).withStyle(ChatFormatting.WHITE)));

                // ASCII capacity bar: stored/MAX_CAPACITY
                int capFilled = totalCount * 20 / MAX_CAPACITY;
                // Twenty-cell bar filled by integer division; e.g. 200 stored gives 200*20/256 =
                // 15 cells, and only a full 256 turns it gold.
                StringBuilder capBar = new StringBuilder("[");
                for (int i = 0; i < capFilled; i++) capBar.append('|');
                for (int i = capFilled; i < 20; i++) capBar.append(' ');
                capBar.append("] ").append(totalCount).append("/").append(MAX_CAPACITY);
                components.add(Component.literal(capBar.toString()).withStyle(
                        totalCount >= MAX_CAPACITY ? ChatFormatting.GOLD : ChatFormatting.DARK_GREEN));

                // FreshnessSlots with detailed info
                List<FreshnessSlot> slots = getMutableSlots(stack);
                if (!slots.isEmpty()) {
                    long now = System.currentTimeMillis();
                    // Lifetime is taken once from the stored crop type and shared by every slot
                    // line.
                    long lifetime = CropPreemption.lifetimeMs(new ItemStack(stored));
                    for (FreshnessSlot slot : slots) {
                        long remaining = Math.max(0, slot.expiryTime() - now);
                        // Percentage of life left, clamped to 0..100; remaining is already
                        // non-negative, so the clamp mainly caps slots whose expiry lies beyond a
                        // full lifetime.
                        int pct = (int) Math.max(0, Math.min(100, remaining * 100L / lifetime));
                        // Colour bands: above 66 green, 34 to 66 yellow, 1 to 33 gold, 0 red.
                        ChatFormatting color = pct > 66 ? ChatFormatting.GREEN : pct > 33 ? ChatFormatting.YELLOW : pct > 0 ? ChatFormatting.GOLD : ChatFormatting.RED;
                        // Ten-cell gauge; e.g. 47% fills 4 cells in the band colour and greys the
                        // other 6.
                        int filled = pct * 10 / 100;
                        String filledPart = "|".repeat(filled);
                        String emptyPart = "|".repeat(10 - filled);
                        Component line = Component.literal("  [").withStyle(ChatFormatting.DARK_GRAY)
                                .append(Component.literal(filledPart).withStyle(color))
                                .append(Component.literal(emptyPart).withStyle(ChatFormatting.DARK_GRAY))
                                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY))
                                .append(Component.literal(pct + "%").withStyle(color))
                                .append(Component.literal(" x" + slot.count()).withStyle(ChatFormatting.GRAY));
                        if (slot.preservationSteps() > 0) {
                            line = line.copy().append(Component.literal(" ★" + slot.preservationSteps()).withStyle(ChatFormatting.AQUA));
                        }
                        // A slot at or past expiry is labelled as spoiled instead of showing time
                        // left; remaining is in milliseconds, hence the division by 1000.
                        if (remaining <= 0) {
                            line = line.copy().append(Component.literal(" [PÉRIMÉ]").withStyle(ChatFormatting.DARK_RED));
                        } else {
                            line = line.copy().append(Component.literal(" (" + formatDuration(remaining / 1000) + ")").withStyle(ChatFormatting.DARK_GRAY));
                        }
                        components.add(line);
                    }
                }
            }
        }
        components.add(Component.translatableWithFallback("item.eryndorrp_ressources.grain_sack.hint",
                        "Right-click [grain in offhand]: fill | Right-click: take stack | Sneak+Right-click: empty all")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    // === Right click events ===

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Works only on the server side and for the main hand; client-side and offhand clicks pass
        // through untouched.
        if (!(event.getEntity().level() instanceof ServerLevel)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack sack = event.getItemStack();
        if (!(sack.getItem() instanceof GrainSackItem)) return;

        Player player = event.getEntity();
        ItemStack offhand = player.getOffhandItem();

        // Sneaking takes priority over packing, even with valid grain in the offhand.
        if (player.isShiftKeyDown()) {
            // Sneak+RClick: empty all slots straight to inventory
            if (!isSackEmpty(sack)) {
                Item stored = getStoredItem(sack);
                if (stored != null) {
                    long now = System.currentTimeMillis();
                    // Each slot is split into chunks of the crop's max stack size; e.g. 150 with a
                    // limit of 64 yields 64, 64 and 22.
                    for (FreshnessSlot slot : getMutableSlots(sack)) {
                        int rem = slot.count();
                        boolean expired = slot.expiryTime() <= now;
                        while (rem > 0) {
                            int take = Math.min(rem, new ItemStack(stored).getMaxStackSize());
                            // Expired slots yield the same number of organic matter items instead
                            // of the crop, without freshness data.
                            ItemStack out = expired
                                    ? new ItemStack(ModItems.ORGANIC_MATTER.get(), take)
                                    : applySlotFreshness(slot, new ItemStack(stored, take));
                            // Whatever the inventory cannot take is dropped at the player.
                            if (!player.getInventory().add(out)) player.drop(out, false);
                            rem -= take;
                        }
                    }
                    clearSack(sack);
                    player.displayClientMessage(
                            Component.translatableWithFallback("message.eryndorrp_ressources.grain_sack.emptied", "Sack emptied."), true);
                }
            }
            // Cancelled even when nothing was emptied, so sneak-clicking a sack never falls
            // through to default item use.
            event.setCanceled(true);
            return;
        }

        // Same checks as tryPackItemDirect, but each refusal tells the player why and cancels the
        // event.
        if (!offhand.isEmpty() && isValidGrain(offhand)) {
            // Pack offhand into sack
            String storedId = sack.get(STORED_ITEM.get());
            int inCount = getStoredCount(sack);
            String toAddId = BuiltInRegistries.ITEM.getKey(offhand.getItem()).toString();

            if (storedId != null && !storedId.equals(toAddId)) {
                player.displayClientMessage(
                        Component.translatableWithFallback("message.eryndorrp_ressources.grain_sack.wrong_type", "This sack already contains a different grain!"), true);
                event.setCanceled(true);
                return;
            }
            if (inCount >= MAX_CAPACITY) {
                player.displayClientMessage(
                        Component.translatableWithFallback("message.eryndorrp_ressources.grain_sack.full", "The sack is full!"), true);
                event.setCanceled(true);
                return;
            }
            long now = System.currentTimeMillis();
            if (!isSackEmpty(sack)) {
                Item ref = getStoredItem(sack);
                double best = bestFreshnessRatio(sack, ref != null ? ref : offhand.getItem(), now);
                double incoming = incomingFreshnessRatio(offhand, now);
                if (best - incoming > MAX_FRESHNESS_GAP) {
                    player.displayClientMessage(
                            Component.translatableWithFallback("message.eryndorrp_ressources.grain_sack.too_stale", "Too stale to mix with the sack's fresher contents! (>30% gap)"), true);
                    event.setCanceled(true);
                    return;
                }
            }
            // The capacity check above leaves at least one free space, so a non-empty offhand
            // always moves at least one item here.
            int canTake = Math.min(offhand.getCount(), MAX_CAPACITY - inCount);
            sack.set(STORED_ITEM.get(), toAddId);
            sack.set(STORED_COUNT.get(), inCount + canTake);
            mergeIntoSlots(sack, offhand, canTake);
            // Creative players keep their offhand grain; a fully used stack is replaced with the
            // empty stack in the offhand.
            if (!player.getAbilities().instabuild) {
                offhand.shrink(canTake);
                if (offhand.isEmpty()) player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            }
            player.displayClientMessage(
                    Component.translatableWithFallback("message.eryndorrp_ressources.grain_sack.packed", "Added to sack."), true);
            event.setCanceled(true);
            return;
        }

        // Take the oldest slot's stack into the inventory
        if (!isSackEmpty(sack)) {
            Item stored = getStoredItem(sack);
            if (stored != null) {
                List<FreshnessSlot> slots = getMutableSlots(sack);
                if (!slots.isEmpty()) {
                    // Index 0 is the soonest-expiring slot because mergeIntoSlots keeps the list
                    // sorted by expiry.
                    FreshnessSlot oldest = slots.get(0);
                    // At most one max-size stack per click; e.g. a slot of 100 with a limit of 64
                    // gives 64 and keeps 36.
                    int take = Math.min(oldest.count(), new ItemStack(stored).getMaxStackSize());
                    long now = System.currentTimeMillis();
                    boolean expired = oldest.expiryTime() <= now;
                    ItemStack out = expired
                            ? new ItemStack(ModItems.ORGANIC_MATTER.get(), take)
                            : applySlotFreshness(oldest, new ItemStack(stored, take));
                    if (!player.getInventory().add(out)) player.drop(out, false);
                    // The slot and the running total both drop by the amount handed out, keeping
                    // them in step.
                    int slotRem = oldest.count() - take;
                    if (slotRem <= 0) slots.remove(0);
                    else slots.set(0, oldest.withCount(slotRem));
                    int newTotal = getStoredCount(sack) - take;
                    // Running out of either the total or the slots clears all three components, so
                    // the sack loses its crop type.
                    if (newTotal <= 0 || slots.isEmpty()) clearSack(sack);
                    else {
                        sack.set(FRESHNESS_SLOTS.get(), slots);
                        sack.set(STORED_COUNT.get(), newTotal);
                    }
                }
            }
            event.setCanceled(true);
        }
    }
}
