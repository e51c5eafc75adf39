/*
 * Defines four custom inventory slots (key pouch, cards and tickets, medical card, backpack)
 * through the core UI slot API and enforces what each one accepts. setupSlots builds one
 * definition per slot index, attaches a filter and stack limit to each, and stores it with
 * EryndorCustomSlots. Every filter accepts this mod's own items by direct reference when their
 * holder is bound, and otherwise falls back to an item tag so that items from other mods can
 * qualify. onCanPlace applies the same filters at placement time and cancels the event when an
 * item is rejected.
 */
package fr.belretix.eryndorrpcore.inventory;

import fr.sunl1nx.eryndorrp.coreui.api.inventory.CustomSlotDefinition;
import fr.sunl1nx.eryndorrp.coreui.api.inventory.CustomSlotEvent;
import fr.sunl1nx.eryndorrp.coreui.api.inventory.DropRule;
import fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots;
import fr.belretix.eryndorrpcore.EryndorrpCoreMod;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreTags;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Setup for the Custom Slots feature in EryndorrpCore.
 *
 * <p>Defines 4 custom slots:
 * <ul>
 *   <li>Slot 0 → Key Pouch (porte-clés)</li>
 *   <li>Slot 1 → Cards / Tickets</li>
 *   <li>Slot 2 → Medical Card</li>
 *   <li>Slot 3 → Backpack</li>
 * </ul>
 *
 * <p>Each slot has a filter that uses both item tags (for items from other mods)
 * and direct item references (for items in EryndorrpCore).
 *
 * @see EryndorrpCoreTags.Items for the tag definitions.
 * @see EryndorCustomSlots for registration API.
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public final class EryndorCoreUISlotsSetup {

    /**
     * These indices are used for the builder, for setSlotDefinition and as case labels in
     * onCanPlace; a switch case needs a compile-time constant, so they must stay static final
     * ints.
     */
    public static final int SLOT_KEY_POUCH = 0;
    public static final int SLOT_CARD_TICKET = 1;
    public static final int SLOT_CARD_MEDICINE = 2;
    public static final int SLOT_BACKPACK = 3;

    private EryndorCoreUISlotsSetup() {}

    /**
     * Registers the custom slots.
     */
    public static void init() {
        // Public entry point; it only delegates, so calling init and setupSlots both redo the same
        // registration.
        setupSlots();
    }

    /**
     * Registers all custom slots for EryndorrpCore.
     */
    public static void setupSlots() {
        // Catching Throwable means any failure, including linkage errors from the UI API, is
        // logged rather than propagated. Slots already set before the failure remain registered.
        try {
            // ── Slot 0: Sac à Clés / Porte-Clés ──
            CustomSlotDefinition keyPouchSlot = CustomSlotDefinition.builder(SLOT_KEY_POUCH)
                .id(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "key_pouch"))
                .displayName(Component.translatable("slot.eryndorrp_core.key_pouch"))
                .description(Component.translatable("slot.eryndorrp_core.key_pouch.desc"))
                .filter(EryndorCoreUISlotsSetup::isKeyPouch)
                .maxStackSize(1)
                .dropRule(DropRule.DEFAULT)
                .build();
            EryndorCustomSlots.setSlotDefinition(SLOT_KEY_POUCH, keyPouchSlot);

            // ── Slot 1: Cartes / Tickets ──
            CustomSlotDefinition cardTicketSlot = CustomSlotDefinition.builder(SLOT_CARD_TICKET)
                .id(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "card_ticket"))
                .displayName(Component.translatable("slot.eryndorrp_core.card"))
                .description(Component.translatable("slot.eryndorrp_core.card.desc"))
                .filter(EryndorCoreUISlotsSetup::isCardOrTicket)
                .maxStackSize(64)
                .dropRule(DropRule.DEFAULT)
                .build();
            // Only this slot allows stacks of up to 64, so a pile of tickets fits in one slot; the
            // other three slots are limited to 1.
            EryndorCustomSlots.setSlotDefinition(SLOT_CARD_TICKET, cardTicketSlot);

            // ── Slot 2: Carte Médicaments (hôpital) ──
            CustomSlotDefinition cardMedicineSlot = CustomSlotDefinition.builder(SLOT_CARD_MEDICINE)
                .id(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "card_medicine"))
                .displayName(Component.translatable("slot.eryndorrp_core.card_medicine"))
                .description(Component.translatable("slot.eryndorrp_core.card_medicine.desc"))
                .filter(EryndorCoreUISlotsSetup::isCardMedicine)
                .maxStackSize(1)
                .dropRule(DropRule.DEFAULT)
                .build();
            EryndorCustomSlots.setSlotDefinition(SLOT_CARD_MEDICINE, cardMedicineSlot);

            // ── Slot 3: Sac à dos supplémentaire ──
            CustomSlotDefinition backpackSlot = CustomSlotDefinition.builder(SLOT_BACKPACK)
                .id(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "backpack"))
                .displayName(Component.translatable("slot.eryndorrp_core.backpack"))
                .description(Component.translatable("slot.eryndorrp_core.backpack.desc"))
                .filter(EryndorCoreUISlotsSetup::isBackpack)
                .maxStackSize(1)
                .dropRule(DropRule.DEFAULT)
                .build();
            EryndorCustomSlots.setSlotDefinition(SLOT_BACKPACK, backpackSlot);

            // Reached only when all four definitions were set without throwing.
            EryndorrpCoreMod.LOGGER.info("Eryndor Core UI Custom Slots successfully initialized (Key Pouch, Cards, Medicine, Backpack).");
        } catch (Throwable t) {
            EryndorrpCoreMod.LOGGER.error("Failed to initialize Eryndor Core UI Custom Slots", t);
        }
    }

    // ═══════════════════════════════════════════════════════════
    // Filter Functions
    // ═══════════════════════════════════════════════════════════

    /**
     * Key pouch validation: uses both direct item reference and tag fallback.
     */
    public static boolean isKeyPouch(Player player, ItemStack stack) {
        // An empty stack is rejected before any lookup, so clearing the slot never counts as a
        // valid pouch.
        if (stack.isEmpty()) return false;
        // The isBound check avoids calling get() on an unresolved holder. Any exception here is
        // swallowed, and the tag check below still decides the result.
        try {
            // Direct reference check (works for items in EryndorrpCore itself)
            if (EryndorrpCoreModItems.KEY_POUCH.isBound()
                    && stack.is(EryndorrpCoreModItems.KEY_POUCH.get())) {
                return true;
            }
        } catch (Exception ignored) {}
        // Tag check for items from other mods
        return stack.is(EryndorrpCoreTags.Items.KEY_POUCHES);
    }

    /**
     * Card/ticket validation: accepts tickets, cards, and balise items.
     */
    public static boolean isCardOrTicket(Player player, ItemStack stack) {
        // A stack passes when it is an iron ticket, a gold ticket or BALISE, or when it carries
        // either the cards tag or the tickets tag.
        if (stack.isEmpty()) return false;
        try {
            // Direct reference checks (works for items in EryndorrpCore itself)
            if (EryndorrpCoreModItems.IRON_TICKET.isBound()
                    && stack.is(EryndorrpCoreModItems.IRON_TICKET.get())) {
                return true;
            }
            if (EryndorrpCoreModItems.GOLD_TICKET.isBound()
                    && stack.is(EryndorrpCoreModItems.GOLD_TICKET.get())) {
                return true;
            }
            // BALISE is accepted by direct reference only; it gets no tag of its own here.
            if (EryndorrpCoreModItems.BALISE.isBound()
                    && stack.is(EryndorrpCoreModItems.BALISE.get())) {
                return true;
            }
        } catch (Exception ignored) {}
        // Tag checks for items from other mods
        return stack.is(EryndorrpCoreTags.Items.CARDS) || stack.is(EryndorrpCoreTags.Items.TICKETS);
    }

    /**
     * Accepts this mod's CARD_MEDICINE or anything tagged as a medical card; an empty stack fails.
     */
    public static boolean isCardMedicine(Player player, ItemStack stack) {
        if (stack.isEmpty()) return false;
        try {
            if (EryndorrpCoreModItems.CARD_MEDICINE.isBound()
                    && stack.is(EryndorrpCoreModItems.CARD_MEDICINE.get())) {
                return true;
            }
        } catch (Exception ignored) {}
        return stack.is(EryndorrpCoreTags.Items.MEDICAL_CARDS);
    }

    /**
     * A QUIVER is also accepted here, so a stack passes when it is ERYNDOR_BACKPACK or QUIVER, or
     * when it carries the backpacks tag.
     */
    public static boolean isBackpack(Player player, ItemStack stack) {
        if (stack.isEmpty()) return false;
        try {
            if (EryndorrpCoreModItems.ERYNDOR_BACKPACK.isBound()
                    && stack.is(EryndorrpCoreModItems.ERYNDOR_BACKPACK.get())) {
                return true;
            }
            if (EryndorrpCoreModItems.QUIVER.isBound()
                    && stack.is(EryndorrpCoreModItems.QUIVER.get())) {
                return true;
            }
        } catch (Exception ignored) {}
        return stack.is(EryndorrpCoreTags.Items.BACKPACKS);
    }
    // ═══════════════════════════════════════════════════════════
    // Slot Placement Check
    // ═══════════════════════════════════════════════════════════

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCanPlace(CustomSlotEvent.CanPlace event) {
        // Runs at HIGHEST priority, so this verdict is set before listeners at lower priority see
        // the event.
        int slot = event.getSlotIndex();
        ItemStack stack = event.getStack();
        Player player = event.getEntity();

        // Example: an iron ticket placed in slot 1 goes through isCardOrTicket and passes, but in
        // slot 0 it goes through isKeyPouch and fails unless it carries the key pouch tag. Any
        // index other than 0 to 3 falls to default and is allowed.
        boolean allowed = switch (slot) {
            case SLOT_KEY_POUCH -> isKeyPouch(player, stack);
            case SLOT_CARD_TICKET -> isCardOrTicket(player, stack);
            case SLOT_CARD_MEDICINE -> isCardMedicine(player, stack);
            case SLOT_BACKPACK -> isBackpack(player, stack);
            default -> true;
        };
        
        // A rejection both clears the allowed flag and cancels the event; lower-priority listeners
        // are then skipped unless they are set to receive canceled events.
        if (!allowed) {
            event.setAllowed(false);
            event.setCanceled(true);
        } else {
            // Explicitly allowed so that an earlier value on the event cannot leave an accepted
            // item blocked.
            event.setAllowed(true);
        }
    }

}
