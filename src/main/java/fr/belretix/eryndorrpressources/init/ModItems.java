/*
 * Declares the mod's items as deferred entries on one shared DeferredRegister, which also carries
 * id aliases from the eryndorrp_food namespace. Block items wrap blocks from ModBlocks, most food
 * and tool items use their own classes' no-argument constructors, and the raw ores and ingots are
 * plain Item instances. Each entry is a supplier, so nothing is built until register hands ITEMS
 * to an event bus and the item registry is filled. After that, the DeferredItem fields resolve to
 * the built items.
 */
package fr.belretix.eryndorrpressources.init;

import fr.belretix.eryndorrpressources.item.BeefPlateItem;
import fr.belretix.eryndorrpressources.item.BeetrootSoupItem;
import fr.belretix.eryndorrpressources.item.BoiledEggItem;
import fr.belretix.eryndorrpressources.item.CerealBarsItem;
import fr.belretix.eryndorrpressources.item.ChickenPlateItem;
import fr.belretix.eryndorrpressources.item.CrucibleEditorItem;
import fr.belretix.eryndorrpressources.item.DepositManagerItem;
import fr.belretix.eryndorrpressources.item.DirtyVegetableItem;
import fr.belretix.eryndorrpressources.item.EggSteakPlateItem;
import fr.belretix.eryndorrpressources.item.GrainSackItem;
import fr.belretix.eryndorrpressources.item.InsecticideItem;
import fr.belretix.eryndorrpressources.item.MeatSackItem;
import fr.belretix.eryndorrpressources.item.OrganicMatterItem;
import fr.belretix.eryndorrpressources.item.PlateItem;
import fr.belretix.eryndorrpressources.item.PorkPlateItem;
import fr.belretix.eryndorrpressources.item.RationItem;
import fr.belretix.eryndorrpressources.item.SailorsRationsItem;
import fr.belretix.eryndorrpressources.item.SaltItem;
import fr.belretix.eryndorrpressources.item.SickleItem;
import fr.belretix.eryndorrpressources.item.SlaughterWeaponItem;
import fr.belretix.eryndorrpressources.item.StrawItem;
import fr.belretix.eryndorrpressources.item.WaterBowlItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
	/**
	 * Every id below becomes eryndorrp_ressources:<name>, for example eryndorrp_ressources:salt,
	 * and this namespace string must match the alias targets in registerFoodAliases, or those
	 * aliases would point at ids this register never creates.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(
		"eryndorrp_ressources"
	);

	static {
		// Java runs static initializers in textual order, so this block must stay below ITEMS: if
		// it were moved above, registerFoodAliases would see ITEMS as null and throw. Because it
		// runs during class initialization, the aliases are recorded before any caller can reach
		// register.
		registerFoodAliases();
	}

	/**
	 * The lambda delays ModBlocks.CHICKEN_FARM.get() until the item registry is filled, so the
	 * block has to be registered by then; stacksTo(1) caps each stack at one.
	 */
	public static final DeferredItem<Item> CHICKEN_FARM = ITEMS.register(
		"chicken_farm",
		() -> new BlockItem(ModBlocks.CHICKEN_FARM.get(), new Item.Properties()
			.stacksTo(1)
		)
	);
	/**
	 * Also aliased from eryndorrp_food below, as is its menu type in ModMenus.
	 */
	public static final DeferredItem<Item> COOKING_POT = ITEMS.register(
		"cooking_pot",
		() -> new BlockItem(ModBlocks.COOKING_POT.get(), new Item.Properties()
			.stacksTo(1).rarity(Rarity.RARE)
		)
	);
	/**
	 * With no stacksTo call, the forge block items keep the default stack size, and only their
	 * rarity is changed.
	 */
	public static final DeferredItem<Item> CRUCIBLE_FORGE = ITEMS.register("crucible_forge", () -> new BlockItem(ModBlocks.CRUCIBLE_FORGE.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));
	public static final DeferredItem<Item> ELECTRICAL_FORGE = ITEMS.register("electrical_forge", () -> new BlockItem(ModBlocks.ELECTRICAL_FORGE.get(), new Item.Properties().rarity(Rarity.RARE)));
	/**
	 * The stone blocks and their empty variants are block items with default properties.
	 */
	public static final DeferredItem<Item> EMPTY_STONE = ITEMS.register("empty_stone", () -> new BlockItem(ModBlocks.EMPTY_STONE.get(), new Item.Properties()));
	public static final DeferredItem<Item> BLACK_STONE = ITEMS.register("black_stone", () -> new BlockItem(ModBlocks.BLACK_STONE.get(), new Item.Properties()));
	public static final DeferredItem<Item> COAL_STONE = ITEMS.register("coal_stone", () -> new BlockItem(ModBlocks.COAL_STONE.get(), new Item.Properties()));
	public static final DeferredItem<Item> IRON_STONE = ITEMS.register("iron_stone", () -> new BlockItem(ModBlocks.IRON_STONE.get(), new Item.Properties()));
	public static final DeferredItem<Item> GOLD_BLACK_STONE = ITEMS.register("gold_black_stone", () -> new BlockItem(ModBlocks.GOLD_BLACK_STONE.get(), new Item.Properties()));
	public static final DeferredItem<Item> COBALT_STONE = ITEMS.register("cobalt_stone", () -> new BlockItem(ModBlocks.COBALT_STONE.get(), new Item.Properties()));
	public static final DeferredItem<Item> EMPTY_COBALT_STONE = ITEMS.register("empty_cobalt_stone", () -> new BlockItem(ModBlocks.EMPTY_COBALT_STONE.get(), new Item.Properties()));
	public static final DeferredItem<Item> RED_COBALT_STONE = ITEMS.register("red_cobalt_stone", () -> new BlockItem(ModBlocks.RED_COBALT_STONE.get(), new Item.Properties()));
	public static final DeferredItem<Item> EMPTY_RED_COBALT_STONE = ITEMS.register("empty_red_cobalt_stone", () -> new BlockItem(ModBlocks.EMPTY_RED_COBALT_STONE.get(), new Item.Properties()));
	/**
	 * Items built by constructor reference get no properties here, so each of those classes must
	 * set up its own Item.Properties.
	 */
	public static final DeferredItem<Item> PLATE = ITEMS.register("plate", PlateItem::new);
	public static final DeferredItem<Item> EGG_STEAK_PLATE = ITEMS.register("egg_steak_plate", EggSteakPlateItem::new);
	public static final DeferredItem<Item> SAILORS_RATIONS = ITEMS.register("sailors_rations", SailorsRationsItem::new);
	public static final DeferredItem<Item> BEEF_PLATE = ITEMS.register("beef_plate", BeefPlateItem::new);
	public static final DeferredItem<Item> CHICKEN_PLATE = ITEMS.register("chicken_plate", ChickenPlateItem::new);
	public static final DeferredItem<Item> PORK_PLATE = ITEMS.register("pork_plate", PorkPlateItem::new);
	public static final DeferredItem<Item> BOILED_EGG = ITEMS.register("boiled_egg", BoiledEggItem::new);
	public static final DeferredItem<Item> BEETROOT_SOUP = ITEMS.register("beetroot_soup", BeetrootSoupItem::new);
	public static final DeferredItem<Item> RATION = ITEMS.register("ration", RationItem::new);
	public static final DeferredItem<Item> CEREAL_BARS = ITEMS.register("cereal_bars", CerealBarsItem::new);
	public static final DeferredItem<Item> SLAUGHTER_KNIFE = ITEMS.register("slaughter_knife", SlaughterWeaponItem::new);
	public static final DeferredItem<Item> SALT = ITEMS.register("salt", SaltItem::new);
	public static final DeferredItem<Item> GRAIN_SACK = ITEMS.register("grain_sack", GrainSackItem::new);
	public static final DeferredItem<Item> MEAT_SACK = ITEMS.register("meat_sack", MeatSackItem::new);
	public static final DeferredItem<Item> INSECTICIDE = ITEMS.register("insecticide", InsecticideItem::new);
	public static final DeferredItem<Item> WATER_BOWL = ITEMS.register("water_bowl", WaterBowlItem::new);
	public static final DeferredItem<Item> SICKLE = ITEMS.register("sickle", SickleItem::new);
	public static final DeferredItem<Item> STRAW = ITEMS.register("straw", StrawItem::new);
	public static final DeferredItem<Item> ORGANIC_MATTER = ITEMS.register("organic_matter", OrganicMatterItem::new);
	/**
	 * Each dirty vegetable receives a supplier of the matching vanilla item rather than the item
	 * itself, so the vanilla reference is only read when DirtyVegetableItem calls the supplier.
	 */
	public static final DeferredItem<Item> DIRTY_CARROT = ITEMS.register("dirty_carrot", () -> new DirtyVegetableItem(() -> Items.CARROT));
	public static final DeferredItem<Item> DIRTY_POTATO = ITEMS.register("dirty_potato", () -> new DirtyVegetableItem(() -> Items.POTATO));
	public static final DeferredItem<Item> DIRTY_BEETROOT = ITEMS.register("dirty_beetroot", () -> new DirtyVegetableItem(() -> Items.BEETROOT));
	/**
	 * Raw cobalt and the ingots have no behaviour of their own: plain Item with default
	 * properties.
	 */
	public static final DeferredItem<Item> RAW_COBALT = ITEMS.register("raw_cobalt", () -> new Item(new Item.Properties()));
	public static final DeferredItem<Item> COBALT_INGOT = ITEMS.register("cobalt_ingot", () -> new Item(new Item.Properties()));
	public static final DeferredItem<Item> RAW_RED_COBALT = ITEMS.register("raw_red_cobalt", () -> new Item(new Item.Properties()));
	public static final DeferredItem<Item> RED_COBALT_INGOT = ITEMS.register("red_cobalt_ingot", () -> new Item(new Item.Properties()));
	/**
	 * Unlike the other custom item classes here, CrucibleEditorItem receives its properties from
	 * this line: epic rarity and one per stack.
	 */
	public static final DeferredItem<Item> CRUCIBLE_EDITOR = ITEMS.register("crucible_editor", () -> new CrucibleEditorItem(new Item.Properties().rarity(Rarity.EPIC).stacksTo(1)));
	public static final DeferredItem<Item> DEPOSIT_WAND = ITEMS.register("deposit_wand", DepositManagerItem::new);

	// Maps the old eryndorrp_food item ids onto this mod so existing worlds keep their items
	private static void registerFoodAliases() {
		// Each name must equal an id registered above. Cooking_pot is the only block item listed,
		// and chicken_farm, the forges, the stones, the cobalt items, slaughter_knife,
		// crucible_editor and deposit_wand get no alias.
		String[] foodItems = new String[]{"cooking_pot", "plate", "egg_steak_plate", "sailors_rations", "beef_plate", "chicken_plate", "pork_plate", "boiled_egg", "beetroot_soup", "ration", "cereal_bars", "salt", "grain_sack", "meat_sack", "insecticide", "water_bowl", "sickle", "straw", "organic_matter", "dirty_carrot", "dirty_potato", "dirty_beetroot"};

		for (String name : foodItems) {
			// Keeps the path and swaps only the namespace, so eryndorrp_food:salt resolves to
			// eryndorrp_ressources:salt.
			ITEMS.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_food", name), ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", name));
		}

		// These two eryndorrp_food ids have no item of the same path here, so they are mapped by
		// hand onto different paths: beef_potatoes_plate onto beef_plate, and big_egg_steak_plate
		// onto egg_steak_plate.
		ITEMS.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_food", "beef_potatoes_plate"), ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "beef_plate"));
		ITEMS.addAlias(ResourceLocation.fromNamespaceAndPath("eryndorrp_food", "big_egg_steak_plate"), ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "egg_steak_plate"));
	}

	public static void register(IEventBus eventBus) {
		// Attaches ITEMS to the given bus; only once the registry event fires are the suppliers
		// above run and the DeferredItem fields resolvable.
		ITEMS.register(eventBus);
	}
}
