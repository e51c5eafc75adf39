/*
 * Declares the items of the eryndorrp_core namespace as static DeferredItem handles in one shared
 * DeferredRegister, so other code can refer to items before the game's item registry is built.
 * Each register call only stores an id and a factory lambda. The lambda runs later, when the item
 * registry is filled, and from then on get() on a handle returns the constructed item. Block items
 * and the spawn egg look up their block or entity inside that lambda, so those objects must
 * already be registered by then. Helper methods pair some registrations with registry aliases, so
 * ids from the eryndorrp_charon_x, eryndorrp_armory and eryndorrp_ressources namespaces resolve to
 * the matching eryndorrp_core entries.
 */
package fr.belretix.eryndorrpcore.init;

import fr.belretix.eryndorrpcore.item.AdrenalineBandItem;
import fr.belretix.eryndorrpcore.item.AdrenalineSyringeItem;
import fr.belretix.eryndorrpcore.item.AntiPoisonBottleItem;
import fr.belretix.eryndorrpcore.item.AntibioticBandItem;
import fr.belretix.eryndorrpcore.item.ArrowMarkerItem;
import fr.belretix.eryndorrpcore.item.BandageItem;
import fr.belretix.eryndorrpcore.item.BlackDeviceItem;
import fr.belretix.eryndorrpcore.item.BloodBottleItem;
import fr.belretix.eryndorrpcore.item.CardMedicineItem;
import fr.belretix.eryndorrpcore.item.CharonXModificationsBookItem;
import fr.belretix.eryndorrpcore.item.DisinfectantBottleItem;
import fr.belretix.eryndorrpcore.item.EryndorBackpackItem;
import fr.belretix.eryndorrpcore.item.FirstAidKitItem;
import fr.belretix.eryndorrpcore.item.HemostaticBandItem;
import fr.belretix.eryndorrpcore.item.HerbalPillBoxItem;
import fr.belretix.eryndorrpcore.item.IdCardItem;
import fr.belretix.eryndorrpcore.item.KeyItem;
import fr.belretix.eryndorrpcore.item.KeyPouchItem;
import fr.belretix.eryndorrpcore.item.KittyBandItem;
import fr.belretix.eryndorrpcore.item.MedicalKitItem;
import fr.belretix.eryndorrpcore.item.MorphineSyringeItem;
import fr.belretix.eryndorrpcore.item.MutationResetItem;
import fr.belretix.eryndorrpcore.item.MutationUnlockItem;
import fr.belretix.eryndorrpcore.item.MutationUpgradeItem;
import fr.belretix.eryndorrpcore.item.PadlockItem;
import fr.belretix.eryndorrpcore.item.PortableMedicinalCraftingTableItem;
import fr.belretix.eryndorrpcore.item.QuiverItem;
import fr.belretix.eryndorrpcore.item.SilkBallItem;
import fr.belretix.eryndorrpcore.item.SplintItem;
import fr.belretix.eryndorrpcore.item.StethoscopeItem;
import fr.belretix.eryndorrpcore.item.TicketItem;
import fr.belretix.eryndorrpcore.item.TrainingSwordItem;
import fr.belretix.eryndorrpcore.item.VampireStakeItem;
import fr.belretix.eryndorrpcore.mutation.CharonXMutation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state, and the JVM runs the field initializers once, top to bottom, when the
 * class is first loaded.
 */
public class EryndorrpCoreModItems {
    /**
     * Must stay the first field. Static initializers run in textual order, so any registration
     * placed above it would call register on a null REGISTRY and fail class loading with a
     * NullPointerException.
     */
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("eryndorrp_core");
    /**
     * A plain Item with default properties. Saves, recipes, models and language keys all refer to
     * it by the id string, so changing the id breaks every existing reference.
     */
    public static final DeferredItem<Item> LOGO = REGISTRY.register("logo", () -> new Item(new Item.Properties()));
    /**
     * A method reference like this needs a no-argument constructor in the item class, and that
     * constructor sets its own properties.
     */
    public static final DeferredItem<Item> CARD_MEDICINE = REGISTRY.register("card_medicine", CardMedicineItem::new);
    /**
     * The block is fetched inside the lambda rather than at class load, because CARD_READER only
     * holds a value once the block registry has been filled; calling get() eagerly here would
     * throw.
     */
    public static final DeferredItem<Item> CARD_READER = REGISTRY.register("card_reader", () -> new BlockItem(EryndorrpCoreModBlocks.CARD_READER.get(), new Item.Properties()));
    public static final DeferredItem<Item> BANDAGE = REGISTRY.register("bandage", BandageItem::new);
    /**
     * The registry id is herbal_pill_boxes, which differs from the field name. Java code goes
     * through the field, while data files and commands must use the id.
     */
    public static final DeferredItem<Item> HERBAL_PILL_BOX = REGISTRY.register("herbal_pill_boxes", HerbalPillBoxItem::new);
    public static final DeferredItem<Item> BLOOD_BOTTLE = REGISTRY.register("blood_bottle", BloodBottleItem::new);
    public static final DeferredItem<Item> MEDICAL_KIT = REGISTRY.register("medical_kit", MedicalKitItem::new);
    public static final DeferredItem<Item> FIRST_AID_KIT = REGISTRY.register("first_aid_kit", FirstAidKitItem::new);
    public static final DeferredItem<Item> STETHOSCOPE = REGISTRY.register("stethoscope", () -> new StethoscopeItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> ANTIBIOTIC_BAND = REGISTRY.register("antibiotic_band", AntibioticBandItem::new);
    public static final DeferredItem<Item> HEMOSTATIC_BAND = REGISTRY.register("hemostatic_band", HemostaticBandItem::new);
    public static final DeferredItem<Item> ADRENALINE_BAND = REGISTRY.register("adrenaline_band", AdrenalineBandItem::new);
    public static final DeferredItem<Item> TRAINING_SWORD = REGISTRY.register("training_sword", TrainingSwordItem::new);
    /**
     * Registered under the id balise but built by IdCardItem, so looking up balise returns this
     * IdCardItem instance.
     */
    public static final DeferredItem<Item> BALISE = REGISTRY.register("balise", IdCardItem::new);
    /**
     * The ARROW_MARK_PRINT block is resolved inside the lambda for the same ordering reason as the
     * block items. durability(16) gives the item a maximum damage value of 16.
     */
    public static final DeferredItem<Item> ARROW_MARKER = REGISTRY.register("arrowmarker", () -> new ArrowMarkerItem(EryndorrpCoreModBlocks.ARROW_MARK_PRINT.get(), new Item.Properties().durability(16).stacksTo(1)));
    public static final DeferredItem<Item> KEY = REGISTRY.register("key", () -> new KeyItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> KEY_POUCH = REGISTRY.register("key_pouch", () -> new KeyPouchItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> PADLOCK = REGISTRY.register("padlock", () -> new PadlockItem(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> BLACK_DEVICE = REGISTRY.register("black_device", () -> new BlackDeviceItem(new Item.Properties().stacksTo(1).durability(32)));
    /**
     * The iron and gold tickets share TicketItem with identical properties and differ only by id.
     * Any behaviour that tells them apart has to compare the item or its id.
     */
    public static final DeferredItem<Item> IRON_TICKET = REGISTRY.register("iron_ticket", () -> new TicketItem(new Item.Properties()));
    public static final DeferredItem<Item> GOLD_TICKET = REGISTRY.register("gold_ticket", () -> new TicketItem(new Item.Properties()));
    public static final DeferredItem<Item> TICKET_VALIDATOR = REGISTRY.register("ticket_validator", () -> new BlockItem(EryndorrpCoreModBlocks.TICKET_VALIDATOR.get(), new Item.Properties()));
    public static final DeferredItem<Item> MEDICINAL_CRAFTING_TABLE = REGISTRY.register("medicinal_crafting_table", () -> new BlockItem(EryndorrpCoreModBlocks.MEDICINAL_CRAFTING_TABLE.get(), new Item.Properties()));
    public static final DeferredItem<Item> CLASSIC_WORKBENCH = REGISTRY.register("classic_workbench", () -> new BlockItem(EryndorrpCoreModBlocks.CLASSIC_WORKBENCH.get(), new Item.Properties()));
    public static final DeferredItem<Item> SCIENTIST_WORKBENCH = REGISTRY.register("scientist_workbench", () -> new BlockItem(EryndorrpCoreModBlocks.SCIENTIST_WORKBENCH.get(), new Item.Properties()));
    public static final DeferredItem<Item> PORTABLE_MEDICINAL_CRAFTING_TABLE = REGISTRY.register("portable_med_crafting_table", PortableMedicinalCraftingTableItem::new);
    /**
     * Plain Item instances like this one have only default behaviour; nothing in this class gives
     * them a use action.
     */
    public static final DeferredItem<Item> ANTIBIOTIC_GEL = REGISTRY.register("antibiotic_gel", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> HEMOSTATIC_POWDER = REGISTRY.register("hemostatic_powder", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ADRENALINE_SOLUTION = REGISTRY.register("adrenaline_solution", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> SPLINT = REGISTRY.register("splint", SplintItem::new);
    public static final DeferredItem<Item> KITTY_BAND = REGISTRY.register("kitty_band", KittyBandItem::new);
    public static final DeferredItem<Item> ADRENALINE_SYRINGE = REGISTRY.register("adrenaline_syringe", AdrenalineSyringeItem::new);
    public static final DeferredItem<Item> EPISTASE_INJECTOR = REGISTRY.register("epistase_injector", () -> new Item(new Item.Properties()));
    /**
     * Because this is a BlockItem, using it on a block face places the EMPTY_BOTTLE block instead
     * of acting as an ordinary item.
     */
    public static final DeferredItem<Item> EMPTY_BOTTLE = REGISTRY.register("empty_bottle", () -> new BlockItem(EryndorrpCoreModBlocks.EMPTY_BOTTLE.get(), new Item.Properties()));
    public static final DeferredItem<Item> EMPTY_SYRINGE = REGISTRY.register("empty_syringe", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BLOOD_SYRINGE = REGISTRY.register("blood_syringe", () -> new Item(new Item.Properties()));
    /**
     * A plain Item that still tracks wear through its damage value, up to 64.
     */
    public static final DeferredItem<Item> BLOOD_STABILIZER = REGISTRY.register("blood_stabilizer", () -> new Item(new Item.Properties().stacksTo(1).durability(64)));
    public static final DeferredItem<Item> ANTI_POISON_BOTTLE = REGISTRY.register("anti_poison_bottle", AntiPoisonBottleItem::new);
    public static final DeferredItem<Item> DISINFECTANT_BOTTLE = REGISTRY.register("disinfectant_bottle", DisinfectantBottleItem::new);
    public static final DeferredItem<Item> MORPHINE_SYRINGE = REGISTRY.register("morphine_syringe", MorphineSyringeItem::new);
    public static final DeferredItem<Item> VAMPIRE_STAKE = REGISTRY.register("vampire_stake", VampireStakeItem::new);
    /**
     * SpawnEggItem takes the entity type followed by the egg's two texture colours as RGB hex
     * values. VAMPIRE_HORSE is resolved only when this lambda runs.
     */
    public static final DeferredItem<Item> VAMPIRE_HORSE_SPAWN_EGG = REGISTRY.register("vampire_horse_spawn_egg", () -> new SpawnEggItem((EntityType) EryndorrpCoreModEntities.VAMPIRE_HORSE.get(), 0x1A0A0A, 0x8B0000, new Item.Properties()));
    public static final DeferredItem<Item> TRANSFUSION_STAND = REGISTRY.register("transfusion_stand", () -> new BlockItem(EryndorrpCoreModBlocks.TRANSFUSION_STAND.get(), new Item.Properties()));
    public static final DeferredItem<Item> ERYNDOR_BACKPACK = REGISTRY.register("eryndor_backpack", () -> new EryndorBackpackItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> QUIVER = REGISTRY.register("quiver", () -> new QuiverItem(new Item.Properties().stacksTo(1)));

    /**
     * Registers a non-stacking MutationUnlockItem for the given mutation under name. It also
     * aliases the same path in the eryndorrp_charon_x namespace to it, so references that carry
     * that namespace load as this item.
     */
    private static DeferredItem<Item> registerMutation(String name, CharonXMutation mutation) {
        REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", name), ResourceLocation.fromNamespaceAndPath("eryndorrp_core", name));
        return REGISTRY.register(name, () -> new MutationUnlockItem(mutation, new Item.Properties().stacksTo(1)));
    }

    /**
     * Uses the same alias and naming scheme as registerMutation, but builds a MutationUpgradeItem
     * that stacks to 16. Each mutation below is passed to both helpers, so it gets one unlock id
     * and one upgrade id.
     */
    private static DeferredItem<Item> registerUpgrade(String name, CharonXMutation mutation) {
        REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", name), ResourceLocation.fromNamespaceAndPath("eryndorrp_core", name));
        return REGISTRY.register(name, () -> new MutationUpgradeItem(mutation, new Item.Properties().stacksTo(16)));
    }

    /**
     * Calling a helper declared further down is legal, because static methods can run from any
     * static initializer; REGISTRY must already be set above.
     */
    public static final DeferredItem<Item> CHARONX_MODIFICATIONS_BOOK = registerBook();

    /**
     * Runs the alias and the registration in one call, so the book's registration always brings
     * its eryndorrp_charon_x alias with it.
     */
    private static DeferredItem<Item> registerBook() {
        REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", "charonx_modifications_book"), ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "charonx_modifications_book"));
        return REGISTRY.register("charonx_modifications_book", () -> new CharonXModificationsBookItem(new Item.Properties()));
    }

    /**
     * Same pattern as the book: a single non-stacking MutationResetItem reachable under both
     * namespaces.
     */
    public static final DeferredItem<Item> MUTATION_RESET = registerReset();

    private static DeferredItem<Item> registerReset() {
        REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_charon_x", "mutation_reset"), ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "mutation_reset"));
        return REGISTRY.register("mutation_reset", () -> new MutationResetItem(new Item.Properties().stacksTo(1)));
    }

    /**
     * Fifteen unlock items, one for each listed CharonXMutation constant. The English id is
     * matched to the constant by hand, so adding a mutation needs a line here and a line in the
     * upgrade block.
     */
    public static final DeferredItem<Item> MUTATION_HEART_REINFORCED = registerMutation("mutation_heart_reinforced", CharonXMutation.COEUR_RENFORCE);
    public static final DeferredItem<Item> MUTATION_THICK_SKIN = registerMutation("mutation_thick_skin", CharonXMutation.PEAU_EPAISSIE);
    public static final DeferredItem<Item> MUTATION_DENSE_SKELETON = registerMutation("mutation_dense_skeleton", CharonXMutation.SQUELETTE_DENSIFIE);
    public static final DeferredItem<Item> MUTATION_CELLULAR_REGENERATION = registerMutation("mutation_cellular_regeneration", CharonXMutation.REGENERATION_CELLULAIRE);
    public static final DeferredItem<Item> MUTATION_OPTIMIZED_METABOLISM = registerMutation("mutation_optimized_metabolism", CharonXMutation.METABOLISME_OPTIMISE);
    public static final DeferredItem<Item> MUTATION_AMPLIFIED_REFLEXES = registerMutation("mutation_amplified_reflexes", CharonXMutation.REFLEXES_AMPLIFIES);
    public static final DeferredItem<Item> MUTATION_BONE_LIGHTNESS = registerMutation("mutation_bone_lightness", CharonXMutation.LEGERETE_OSSEUSE);
    public static final DeferredItem<Item> MUTATION_TOXIC_IMMUNITY = registerMutation("mutation_toxic_immunity", CharonXMutation.IMMUNITE_TOXIQUE);
    public static final DeferredItem<Item> MUTATION_THERMAL_RESISTANCE = registerMutation("mutation_thermal_resistance", CharonXMutation.RESISTANCE_THERMIQUE);
    public static final DeferredItem<Item> MUTATION_ADAPTED_VISION = registerMutation("mutation_adapted_vision", CharonXMutation.VISION_ADAPTEE);
    public static final DeferredItem<Item> MUTATION_RAPID_HEMOSTASIS = registerMutation("mutation_rapid_hemostasis", CharonXMutation.HEMOSTASE_RAPIDE);
    public static final DeferredItem<Item> MUTATION_INSULATED_NERVES = registerMutation("mutation_insulated_nerves", CharonXMutation.NERFS_ISOLES);
    public static final DeferredItem<Item> MUTATION_KERATIN_CARAPACE = registerMutation("mutation_keratin_carapace", CharonXMutation.CARAPACE_KERATINISEE);
    public static final DeferredItem<Item> MUTATION_ADRENAL_GLANDS = registerMutation("mutation_adrenal_glands", CharonXMutation.GLANDES_ADRENALES);
    public static final DeferredItem<Item> MUTATION_VESTIBULAR_RESONANCE = registerMutation("mutation_vestibular_resonance", CharonXMutation.RESONANCE_VESTIBULAIRE);

    /**
     * Mirrors the unlock block in the same order, with the mutation_upgrade_ prefix. Each upgrade
     * is paired with its unlock only because both helpers receive the same constant.
     */
    public static final DeferredItem<Item> MUTATION_UPGRADE_HEART_REINFORCED = registerUpgrade("mutation_upgrade_heart_reinforced", CharonXMutation.COEUR_RENFORCE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_THICK_SKIN = registerUpgrade("mutation_upgrade_thick_skin", CharonXMutation.PEAU_EPAISSIE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_DENSE_SKELETON = registerUpgrade("mutation_upgrade_dense_skeleton", CharonXMutation.SQUELETTE_DENSIFIE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_CELLULAR_REGENERATION = registerUpgrade("mutation_upgrade_cellular_regeneration", CharonXMutation.REGENERATION_CELLULAIRE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_OPTIMIZED_METABOLISM = registerUpgrade("mutation_upgrade_optimized_metabolism", CharonXMutation.METABOLISME_OPTIMISE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_AMPLIFIED_REFLEXES = registerUpgrade("mutation_upgrade_amplified_reflexes", CharonXMutation.REFLEXES_AMPLIFIES);
    public static final DeferredItem<Item> MUTATION_UPGRADE_BONE_LIGHTNESS = registerUpgrade("mutation_upgrade_bone_lightness", CharonXMutation.LEGERETE_OSSEUSE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_TOXIC_IMMUNITY = registerUpgrade("mutation_upgrade_toxic_immunity", CharonXMutation.IMMUNITE_TOXIQUE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_THERMAL_RESISTANCE = registerUpgrade("mutation_upgrade_thermal_resistance", CharonXMutation.RESISTANCE_THERMIQUE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_ADAPTED_VISION = registerUpgrade("mutation_upgrade_adapted_vision", CharonXMutation.VISION_ADAPTEE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_RAPID_HEMOSTASIS = registerUpgrade("mutation_upgrade_rapid_hemostasis", CharonXMutation.HEMOSTASE_RAPIDE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_INSULATED_NERVES = registerUpgrade("mutation_upgrade_insulated_nerves", CharonXMutation.NERFS_ISOLES);
    public static final DeferredItem<Item> MUTATION_UPGRADE_KERATIN_CARAPACE = registerUpgrade("mutation_upgrade_keratin_carapace", CharonXMutation.CARAPACE_KERATINISEE);
    public static final DeferredItem<Item> MUTATION_UPGRADE_ADRENAL_GLANDS = registerUpgrade("mutation_upgrade_adrenal_glands", CharonXMutation.GLANDES_ADRENALES);
    public static final DeferredItem<Item> MUTATION_UPGRADE_VESTIBULAR_RESONANCE = registerUpgrade("mutation_upgrade_vestibular_resonance", CharonXMutation.RESONANCE_VESTIBULAIRE);

    /**
     * Initialized after every mutation item, which is why these are the last entries added to the
     * register.
     */
    public static final DeferredItem<Item> SILK_BALL = registerSilkBall();

    /**
     * Aliases the eryndorrp_armory id to this item; stacksTo(6) caps a stack at six.
     */
    private static DeferredItem<Item> registerSilkBall() {
        REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_armory", "silk_ball"), ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "silk_ball"));
        return REGISTRY.register("silk_ball", () -> new SilkBallItem(new Item.Properties().stacksTo(6)));
    }

    public static final DeferredItem<Item> GLASS_SHARD = registerGlassShard();

    /**
     * Applies the same alias pattern to the eryndorrp_ressources namespace. stacksTo(64) matches
     * the default stack size and is only stated explicitly.
     */
    private static DeferredItem<Item> registerGlassShard() {
        REGISTRY.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "glass_shard"), ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "glass_shard"));
        return REGISTRY.register("glass_shard", () -> new Item(new Item.Properties().stacksTo(64)));
    }
}
