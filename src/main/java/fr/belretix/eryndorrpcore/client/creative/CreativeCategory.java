/*
 * Defines the item categories of a creative sub tab, each pairing a translation key for its title,
 * a supplier for its icon stack and a supplier for its item list. Each list getter builds a new
 * list on every call by passing item suppliers through the private add helper, so item lookups
 * happen only when a list is asked for. ALL joins the other five lists in a fixed order without
 * removing duplicates. The constructor only stores its three arguments, and the getters simply
 * invoke them.
 */
package fr.belretix.eryndorrpcore.client.creative;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpressources.init.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Énumération des catégories de la Sub Tab de la Creative.
 * Associe un titre (translation key), une icône (ItemStack) et une fonction fournissant la liste des items à afficher.
 */
public enum CreativeCategory {

    /**
     * The icon lambdas create a fresh ItemStack on each getIcon call, so the item holders are read
     * only when an icon is drawn, not when the enum class loads. ALL uses the general logo as its
     * icon, and its list is the concatenation built by getAllItems.
     */
    ALL("eryndorrp_core.creative_category.all", () -> new ItemStack(EryndorrpCoreModItems.LOGO.get()), CreativeCategory::getAllItems),
    MEDICAL("eryndorrp_core.creative_category.medical", () -> new ItemStack(EryndorrpCoreModItems.BANDAGE.get()), CreativeCategory::getMedicalItems),
    WORKBENCHES("eryndorrp_core.creative_category.workbenches", () -> new ItemStack(EryndorrpCoreModItems.CLASSIC_WORKBENCH.get()), CreativeCategory::getWorkbenchItems),
    MUTATIONS("eryndorrp_core.creative_category.mutations", () -> new ItemStack(EryndorrpCoreModItems.MUTATION_HEART_REINFORCED.get()), CreativeCategory::getMutationItems),

    /**
     * These two constants take their icons and items from ModItems rather than
     * EryndorrpCoreModItems, unlike the four above.
     */
    AGRICULTURE("eryndorrp_core.creative_category.agriculture", () -> new ItemStack(ModItems.COOKING_POT.get()), CreativeCategory::getAgricultureItems),
    FORGE("eryndorrp_core.creative_category.forge", () -> new ItemStack(ModItems.CRUCIBLE_FORGE.get()), CreativeCategory::getForgeItems);

    /**
     * Key passed to Component.translatable, so the shown title follows the client language at
     * display time.
     */
    private final String translationKey;
    private final Supplier<ItemStack> iconSupplier;
    /**
     * Called anew by getItems each time, so every call yields a separate list that the caller may
     * clear or filter freely.
     */
    private final Supplier<List<ItemStack>> itemsSupplier;

    CreativeCategory(String translationKey, Supplier<ItemStack> iconSupplier, Supplier<List<ItemStack>> itemsSupplier) {
        this.translationKey = translationKey;
        this.iconSupplier = iconSupplier;
        this.itemsSupplier = itemsSupplier;
    }

    /**
     * Builds a new translatable component on each call; nothing is cached.
     */
    public Component getTitle() {
        return Component.translatable(this.translationKey);
    }

    /**
     * Returns a new stack per call, so a caller that draws the icon every frame also builds a new
     * stack every frame.
     */
    public ItemStack getIcon() {
        return iconSupplier.get();
    }

    /**
     * Delegates to one of the static getters below, each of which allocates and fills a fresh
     * ArrayList.
     */
    public List<ItemStack> getItems() {
        return itemsSupplier.get();
    }

    // ── Implémentations de la liste des items filtrés ─────────────────────────

    public static List<ItemStack> getMedicalItems() {
        // The order of the add calls is the display order; 25 entries at most, fewer if add skips
        // any.
        List<ItemStack> list = new ArrayList<>();
        add(list, EryndorrpCoreModItems.BANDAGE);
        add(list, EryndorrpCoreModItems.MEDICAL_KIT);
        add(list, EryndorrpCoreModItems.FIRST_AID_KIT);
        add(list, EryndorrpCoreModItems.HERBAL_PILL_BOX);
        add(list, EryndorrpCoreModItems.BLOOD_BOTTLE);
        add(list, EryndorrpCoreModItems.ANTIBIOTIC_BAND);
        add(list, EryndorrpCoreModItems.HEMOSTATIC_BAND);
        add(list, EryndorrpCoreModItems.ADRENALINE_BAND);
        // These two tables also appear in getWorkbenchItems, so getAllItems contains each of them
        // twice.
        add(list, EryndorrpCoreModItems.MEDICINAL_CRAFTING_TABLE);
        add(list, EryndorrpCoreModItems.PORTABLE_MEDICINAL_CRAFTING_TABLE);
        add(list, EryndorrpCoreModItems.TRANSFUSION_STAND);
        add(list, EryndorrpCoreModItems.ANTIBIOTIC_GEL);
        add(list, EryndorrpCoreModItems.HEMOSTATIC_POWDER);
        add(list, EryndorrpCoreModItems.ADRENALINE_SOLUTION);
        add(list, EryndorrpCoreModItems.SPLINT);
        add(list, EryndorrpCoreModItems.KITTY_BAND);
        add(list, EryndorrpCoreModItems.ADRENALINE_SYRINGE);
        add(list, EryndorrpCoreModItems.EPISTASE_INJECTOR);
        add(list, EryndorrpCoreModItems.EMPTY_BOTTLE);
        add(list, EryndorrpCoreModItems.EMPTY_SYRINGE);
        add(list, EryndorrpCoreModItems.BLOOD_SYRINGE);
        add(list, EryndorrpCoreModItems.BLOOD_STABILIZER);
        add(list, EryndorrpCoreModItems.ANTI_POISON_BOTTLE);
        add(list, EryndorrpCoreModItems.DISINFECTANT_BOTTLE);
        add(list, EryndorrpCoreModItems.MORPHINE_SYRINGE);
        return list;
    }

    /**
     * Up to 19 entries, gathering benches with miscellaneous tools, storage, tickets and a spawn
     * egg.
     */
    public static List<ItemStack> getWorkbenchItems() {
        List<ItemStack> list = new ArrayList<>();
        add(list, EryndorrpCoreModItems.CLASSIC_WORKBENCH);
        add(list, EryndorrpCoreModItems.SCIENTIST_WORKBENCH);
        add(list, EryndorrpCoreModItems.MEDICINAL_CRAFTING_TABLE);
        add(list, EryndorrpCoreModItems.PORTABLE_MEDICINAL_CRAFTING_TABLE);
        add(list, EryndorrpCoreModItems.ARROW_MARKER);
        add(list, EryndorrpCoreModItems.TRAINING_SWORD);
        add(list, EryndorrpCoreModItems.PADLOCK);
        add(list, EryndorrpCoreModItems.KEY);
        add(list, EryndorrpCoreModItems.KEY_POUCH);
        add(list, EryndorrpCoreModItems.ERYNDOR_BACKPACK);
        add(list, EryndorrpCoreModItems.QUIVER);
        add(list, EryndorrpCoreModItems.IRON_TICKET);
        add(list, EryndorrpCoreModItems.GOLD_TICKET);
        add(list, EryndorrpCoreModItems.TICKET_VALIDATOR);
        add(list, EryndorrpCoreModItems.CARD_READER);
        add(list, EryndorrpCoreModItems.VAMPIRE_HORSE_SPAWN_EGG);
        add(list, EryndorrpCoreModItems.VAMPIRE_STAKE);
        add(list, EryndorrpCoreModItems.SILK_BALL);
        add(list, EryndorrpCoreModItems.GLASS_SHARD);
        return list;
    }

    public static List<ItemStack> getMutationItems() {
        List<ItemStack> list = new ArrayList<>();
        // The book and the reset come first, then the 15 base mutations, then their 15 upgrades in
        // the same order, for 32 entries at most.
        add(list, EryndorrpCoreModItems.CHARONX_MODIFICATIONS_BOOK);
        add(list, EryndorrpCoreModItems.MUTATION_RESET);
        add(list, EryndorrpCoreModItems.MUTATION_HEART_REINFORCED);
        add(list, EryndorrpCoreModItems.MUTATION_OPTIMIZED_METABOLISM);
        add(list, EryndorrpCoreModItems.MUTATION_ADAPTED_VISION);
        add(list, EryndorrpCoreModItems.MUTATION_VESTIBULAR_RESONANCE);
        add(list, EryndorrpCoreModItems.MUTATION_THICK_SKIN);
        add(list, EryndorrpCoreModItems.MUTATION_DENSE_SKELETON);
        add(list, EryndorrpCoreModItems.MUTATION_BONE_LIGHTNESS);
        add(list, EryndorrpCoreModItems.MUTATION_RAPID_HEMOSTASIS);
        add(list, EryndorrpCoreModItems.MUTATION_KERATIN_CARAPACE);
        add(list, EryndorrpCoreModItems.MUTATION_CELLULAR_REGENERATION);
        add(list, EryndorrpCoreModItems.MUTATION_AMPLIFIED_REFLEXES);
        add(list, EryndorrpCoreModItems.MUTATION_TOXIC_IMMUNITY);
        add(list, EryndorrpCoreModItems.MUTATION_INSULATED_NERVES);
        add(list, EryndorrpCoreModItems.MUTATION_THERMAL_RESISTANCE);
        add(list, EryndorrpCoreModItems.MUTATION_ADRENAL_GLANDS);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_HEART_REINFORCED);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_OPTIMIZED_METABOLISM);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_ADAPTED_VISION);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_VESTIBULAR_RESONANCE);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_THICK_SKIN);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_DENSE_SKELETON);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_BONE_LIGHTNESS);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_RAPID_HEMOSTASIS);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_KERATIN_CARAPACE);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_CELLULAR_REGENERATION);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_AMPLIFIED_REFLEXES);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_TOXIC_IMMUNITY);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_INSULATED_NERVES);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_THERMAL_RESISTANCE);
        add(list, EryndorrpCoreModItems.MUTATION_UPGRADE_ADRENAL_GLANDS);
        return list;
    }

    public static List<ItemStack> getAgricultureItems() {
        List<ItemStack> list = new ArrayList<>();
        // Up to 23 entries, all read from ModItems.
        add(list, ModItems.CHICKEN_FARM);
        add(list, ModItems.COOKING_POT);
        add(list, ModItems.PLATE);
        add(list, ModItems.EGG_STEAK_PLATE);
        add(list, ModItems.SAILORS_RATIONS);
        add(list, ModItems.BEEF_PLATE);
        add(list, ModItems.CHICKEN_PLATE);
        add(list, ModItems.PORK_PLATE);
        add(list, ModItems.BOILED_EGG);
        add(list, ModItems.BEETROOT_SOUP);
        add(list, ModItems.RATION);
        add(list, ModItems.CEREAL_BARS);
        add(list, ModItems.SALT);
        add(list, ModItems.WATER_BOWL);
        add(list, ModItems.STRAW);
        add(list, ModItems.ORGANIC_MATTER);
        add(list, ModItems.DIRTY_CARROT);
        add(list, ModItems.DIRTY_POTATO);
        add(list, ModItems.DIRTY_BEETROOT);
        add(list, ModItems.SICKLE);
        add(list, ModItems.INSECTICIDE);
        add(list, ModItems.GRAIN_SACK);
        add(list, ModItems.MEAT_SACK);
        return list;
    }

    public static List<ItemStack> getForgeItems() {
        List<ItemStack> list = new ArrayList<>();
        // Up to 17 entries: machines and tools first, then each stone family followed by its raw
        // and ingot forms.
        add(list, ModItems.CRUCIBLE_FORGE);
        add(list, ModItems.ELECTRICAL_FORGE);
        add(list, ModItems.CRUCIBLE_EDITOR);
        add(list, ModItems.DEPOSIT_WAND);
        add(list, ModItems.EMPTY_STONE);
        add(list, ModItems.BLACK_STONE);
        add(list, ModItems.COAL_STONE);
        add(list, ModItems.IRON_STONE);
        add(list, ModItems.GOLD_BLACK_STONE);
        add(list, ModItems.COBALT_STONE);
        add(list, ModItems.EMPTY_COBALT_STONE);
        add(list, ModItems.RAW_COBALT);
        add(list, ModItems.COBALT_INGOT);
        add(list, ModItems.RED_COBALT_STONE);
        add(list, ModItems.EMPTY_RED_COBALT_STONE);
        add(list, ModItems.RAW_RED_COBALT);
        add(list, ModItems.RED_COBALT_INGOT);
        return list;
    }

    /**
     * Concatenates the five lists in declaration order with no deduplication. If every supplier
     * resolves, that gives 25 + 19 + 32 + 23 + 17 = 116 entries, with the two medicinal tables
     * listed twice.
     */
    public static List<ItemStack> getAllItems() {
        // A separate list is needed because each getter returns its own fresh list, and these are
        // copied in with addAll.
        List<ItemStack> all = new ArrayList<>();
        all.addAll(getMedicalItems());
        all.addAll(getWorkbenchItems());
        all.addAll(getMutationItems());
        all.addAll(getAgricultureItems());
        all.addAll(getForgeItems());
        return all;
    }

    /**
     * The wildcard accepts suppliers of any ItemLike subtype, so both item holder classes can be
     * passed. Each entry is a new single-item stack.
     */
    private static void add(List<ItemStack> list, Supplier<? extends ItemLike> itemSupplier) {
        // Skips a null supplier or a supplier returning null, so the list just gets shorter rather
        // than failing or holding a null entry. The supplier is called a second time for the stack
        // itself.
        if (itemSupplier != null && itemSupplier.get() != null) {
            list.add(new ItemStack(itemSupplier.get()));
        }
    }
}
