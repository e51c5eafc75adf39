package fr.belretix.eryndorrpressources.block.entity;

import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.world.inventory.CookingPotMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Marmite de cuisson : un combustible partagé et deux marmites (A et B) qui cuisent chacune une
 * recette du livre de recettes, avec trois ingrédients, un contenant (assiette, bol) et un
 * emplacement de sortie.
 */
public class CookingPotBlockEntity extends BlockEntity implements Container, MenuProvider {

	/**
	 * Slot 0 is the shared fuel, slots 1 to 5 are lane A and 6 to 10 lane B, 11 in all.
	 */
	public static final int SLOT_FUEL = 0;
	public static final int CONTAINER_SIZE = 11;

	/** Temps de cuisson d'une recette, en ticks (10 secondes). */
	public static final int COOK_TIME_TOTAL = 200;
	/** Durée de combustion d'un combustible, en ticks : quatre cuissons d'une marmite. */
	public static final int FUEL_BURN_TIME = 800;

	/**
	 * Slots of each lane, in order: three ingredients, the container (plate, bowl, bottle) and the
	 * result. Lane A is 1 to 5 and lane B 6 to 10, as in the menu.
	 */
	private static final int[] LANE_A = {1, 2, 3, 4, 5};
	private static final int[] LANE_B = {6, 7, 8, 9, 10};
	/**
	 * PLATE and RESULT are positions inside a lane array, not slot numbers: LANE_B[PLATE] is slot
	 * 9 and LANE_A[RESULT] is slot 5.
	 */
	private static final int PLATE = 3;
	private static final int RESULT = 4;

	/**
	 * Une recette de la marmite. Un ingrédient inutilisé vaut Items.AIR avec un nombre de 0, et un
	 * contenant à 0 signifie que la recette se passe d'assiette. Items.POTION désigne une bouteille
	 * d'eau.
	 */
	public record RecipeDefinition(Component displayName, Item outputItem, int outputCount,
			Item input1, int count1, Item input2, int count2, Item input3, int count3,
			Item containerItem, int containerCount) {

		/** Ingredient at position 0 to 2, or the container at position 3. */
		Item input(int position) {
			// Any position above 3 also answers the container.
			return switch (position) {
				case 0 -> input1;
				case 1 -> input2;
				case 2 -> input3;
				default -> containerItem;
			};
		}

		int count(int position) {
			return switch (position) {
				case 0 -> count1;
				case 1 -> count2;
				case 2 -> count3;
				default -> containerCount;
			};
		}

		/** A position takes part in the recipe when it names an item and a count above 0. */
		boolean uses(int position) {
			Item item = input(position);
			return item != null && item != Items.AIR && count(position) > 0;
		}
	}

	/**
	 * Built on first use, once the mod items are registered.
	 */
	private static List<RecipeDefinition> recipes;

	private NonNullList<ItemStack> items = NonNullList.withSize(CONTAINER_SIZE, ItemStack.EMPTY);
	private int cookTimeA = 0;
	private int cookTimeB = 0;
	private int burnTime = 0;
	/** Recipe each lane was cooking at the last tick; -1 until known (not saved). */
	private int recipeA = -1;
	private int recipeB = -1;

	public CookingPotBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.COOKING_POT.get(), pos, state);
	}

	// ---- Livre de recettes ----

	private static List<RecipeDefinition> getRecipes() {
		// Built once on first call, after the mod items exist. The order of this list fixes the
		// recipe indexes used by the recipe book and the lanes. findRecipe takes the first match,
		// so order also decides between two recipes the same slots could satisfy.
		if (recipes == null) {
			recipes = List.of(
					new RecipeDefinition(Component.literal("Assiette de bœuf"), ModItems.BEEF_PLATE.get(), 1,
							Items.BEEF, 1, Items.POTATO, 2, ModItems.SALT.get(), 1, ModItems.PLATE.get(), 1),
					new RecipeDefinition(Component.literal("Assiette de poulet"), ModItems.CHICKEN_PLATE.get(), 1,
							Items.CHICKEN, 1, Items.CARROT, 2, ModItems.SALT.get(), 1, ModItems.PLATE.get(), 1),
					new RecipeDefinition(Component.literal("Assiette de porc"), ModItems.PORK_PLATE.get(), 1,
							Items.PORKCHOP, 1, Items.POTATO, 1, Items.CARROT, 1, ModItems.PLATE.get(), 1),
					new RecipeDefinition(Component.literal("Assiette œuf & steak"), ModItems.EGG_STEAK_PLATE.get(), 1,
							Items.BEEF, 1, Items.EGG, 2, Items.AIR, 0, ModItems.PLATE.get(), 1),
					new RecipeDefinition(Component.literal("Soupe de betterave"), ModItems.BEETROOT_SOUP.get(), 1,
							Items.BEETROOT, 3, Items.POTION, 1, Items.AIR, 0, Items.BOWL, 1),
					new RecipeDefinition(Component.literal("Œufs bouillis"), ModItems.BOILED_EGG.get(), 3,
							Items.EGG, 3, Items.POTION, 1, Items.AIR, 0, Items.AIR, 0),
					new RecipeDefinition(Component.literal("Ration"), ModItems.RATION.get(), 2,
							Items.BREAD, 1, Items.APPLE, 1, ModItems.SALT.get(), 1, Items.AIR, 0),
					new RecipeDefinition(Component.literal("Rations de marin"), ModItems.SAILORS_RATIONS.get(), 2,
							Items.COD, 2, Items.WHEAT, 2, ModItems.SALT.get(), 1, Items.AIR, 0),
					new RecipeDefinition(Component.literal("Barres de céréales"), ModItems.CEREAL_BARS.get(), 3,
							Items.WHEAT, 3, Items.HONEY_BOTTLE, 1, Items.COCOA_BEANS, 1, Items.AIR, 0)
			);
		}
		return recipes;
	}

	public static int getRecipeCount() {
		return getRecipes().size();
	}

	public static RecipeDefinition getRecipeByIndex(int index) {
		// An index outside 0 to getRecipeCount() - 1 throws IndexOutOfBoundsException.
		return getRecipes().get(index);
	}

	/**
	 * A water bottle is a potion item holding the water potion; other potions and empty bottles
	 * do not count.
	 */
	public static boolean isWaterBottle(ItemStack stack) {
		if (stack.isEmpty() || !stack.is(Items.POTION)) return false;
		PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
		return contents != null && contents.is(Potions.WATER);
	}

	/** Items.POTION in a recipe only accepts water bottles. */
	private static boolean matchesItem(ItemStack stack, Item expected) {
		if (stack.isEmpty()) return false;
		if (expected == Items.POTION) return isWaterBottle(stack);
		return stack.is(expected);
	}

	// ---- Cuisson ----

	public int getCookTimeA() {
		return this.cookTimeA;
	}

	public int getCookTimeB() {
		return this.cookTimeB;
	}

	public int getCookTimeTotal() {
		return COOK_TIME_TOTAL;
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, CookingPotBlockEntity be) {
		boolean changed = false;

		// Fuel keeps burning down even when no lane is cooking. 800 ticks give each active lane
		// four cooks of 200, so eight plates when both lanes run.
		if (be.burnTime > 0) {
			be.burnTime--;
			changed = true;
		}

		int foundA = be.findRecipe(LANE_A);
		int foundB = be.findRecipe(LANE_B);
		// A lane only counts as active when its result slot can also take the output. A full
		// output stops both cooking and the lighting of new fuel.
		boolean activeA = foundA >= 0 && be.canOutput(LANE_A, getRecipeByIndex(foundA));
		boolean activeB = foundB >= 0 && be.canOutput(LANE_B, getRecipeByIndex(foundB));

		// A new fuel item is lit only when a lane has something to cook, so fuel is never burnt
		// for nothing.
		if ((activeA || activeB) && be.burnTime <= 0) {
			ItemStack fuel = be.items.get(SLOT_FUEL);
			// Any fuel lasts FUEL_BURN_TIME, whatever its furnace burn time: a stick burns as long
			// as a coal.
			if (AbstractFurnaceBlockEntity.isFuel(fuel)) {
				be.burnTime = FUEL_BURN_TIME;
				// The remainder is read before shrinking, because a stack emptied by shrink no
				// longer reports its item.
				Item remaining = fuel.getItem().hasCraftingRemainingItem() ? fuel.getItem().getCraftingRemainingItem() : null;
				fuel.shrink(1);
				// A lava bucket leaves its empty bucket in the fuel slot.
				if (fuel.isEmpty() && remaining != null) {
					be.items.set(SLOT_FUEL, new ItemStack(remaining));
				}
				changed = true;
			}
		}

		boolean burning = be.burnTime > 0;
		// Each array holds {cook time, last recipe} so tickLane can hand both back. Fuel is lit
		// before the lanes run, so the tick that lights it already cooks.
		int[] cookA = {be.cookTimeA, be.recipeA};
		int[] cookB = {be.cookTimeB, be.recipeB};
		changed |= be.tickLane(level, pos, LANE_A, foundA, activeA, burning, cookA);
		changed |= be.tickLane(level, pos, LANE_B, foundB, activeB, burning, cookB);
		be.cookTimeA = cookA[0];
		be.recipeA = cookA[1];
		be.cookTimeB = cookB[0];
		be.recipeB = cookB[1];

		if (changed) be.setChanged();
	}

	/**
	 * Advances one lane. {@code cook} holds the lane's cook time and last recipe and is updated in
	 * place. Returns true when something changed.
	 */
	private boolean tickLane(Level level, BlockPos pos, int[] lane, int found, boolean active, boolean burning, int[] cook) {
		int before = cook[0];
		if (!active) {
			// An inactive lane drops to 0 at once, unlike a lane without fire, which only cools by
			// 2 per tick.
			cook[0] = 0;
			cook[1] = -1;
			return before != 0;
		}

		// Swapping the ingredients for another recipe starts the cooking over.
		if (cook[1] >= 0 && cook[1] != found) {
			cook[0] = 0;
		}
		cook[1] = found;

		if (burning) {
			cook[0]++;
			// A batch completes after 200 burning ticks and the count restarts at 0. The next
			// batch starts at once if the slots still hold enough.
			if (cook[0] >= COOK_TIME_TOTAL) {
				cook[0] = 0;
				craft(lane, getRecipeByIndex(found));
				level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.6F, 1.2F);
				if (level instanceof ServerLevel serverLevel) {
					serverLevel.sendParticles(ParticleTypes.BUBBLE_POP, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 8, 0.2, 0.1, 0.2, 0.02);
					serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 2, 0.1, 0.1, 0.1, 0.01);
				}
			}
		} else if (cook[0] > 0) {
			// Sans feu, la cuisson redescend doucement, comme dans un four.
			cook[0] = Math.max(0, cook[0] - 2);
		}
		// Only a change in cook time counts. Adopting a recipe while the count stays at 0 reports
		// no change.
		return cook[0] != before;
	}

	/** Index of the recipe the lane's slots hold, or -1. */
	private int findRecipe(int[] lane) {
		// The first recipe in book order that matches wins.
		for (int i = 0; i < getRecipeCount(); i++) {
			if (matches(lane, getRecipeByIndex(i))) return i;
		}
		return -1;
	}

	/**
	 * Ingredients are matched slot by slot, in the order the recipe book shows them; an unused
	 * ingredient slot must be empty. The container slot is ignored by recipes without one.
	 */
	private boolean matches(int[] lane, RecipeDefinition recipe) {
		// Used slots may hold more than the recipe asks for. Only an unused ingredient slot must
		// be empty.
		for (int position = 0; position < 3; position++) {
			ItemStack stack = this.items.get(lane[position]);
			if (!recipe.uses(position)) {
				if (!stack.isEmpty()) return false;
			} else if (!matchesItem(stack, recipe.input(position)) || stack.getCount() < recipe.count(position)) {
				return false;
			}
		}
		// A recipe without a container ignores whatever sits in the container slot, so a leftover
		// plate does not block boiled eggs.
		if (recipe.uses(PLATE)) {
			ItemStack plate = this.items.get(lane[PLATE]);
			return matchesItem(plate, recipe.containerItem()) && plate.getCount() >= recipe.containerCount();
		}
		return true;
	}

	private boolean canOutput(int[] lane, RecipeDefinition recipe) {
		ItemStack result = this.items.get(lane[RESULT]);
		if (result.isEmpty()) return true;
		// The whole output must fit. Holding 63 of a 64-stack item with an output of 2 stops the
		// lane.
		return result.is(recipe.outputItem()) && result.getCount() + recipe.outputCount() <= result.getMaxStackSize();
	}

	private void craft(int[] lane, RecipeDefinition recipe) {
		// Position 3 is included, so the container is consumed along with the ingredients.
		for (int position = 0; position <= PLATE; position++) {
			if (recipe.uses(position)) {
				this.items.get(lane[position]).shrink(recipe.count(position));
			}
		}
		ItemStack result = this.items.get(lane[RESULT]);
		if (result.isEmpty()) {
			this.items.set(lane[RESULT], new ItemStack(recipe.outputItem(), recipe.outputCount()));
		} else {
			result.grow(recipe.outputCount());
		}
	}

	// ---- Remplissage depuis le livre de recettes ----

	/**
	 * Moves the ingredients of a recipe from the player's inventory (hotbar and main rows) into
	 * marmite A, or B when A holds other items. A plain click adds one more batch; with fillAll the
	 * slots are filled with as many batches as the inventory and the stack sizes allow.
	 */
	public boolean fillRecipeSlotsFromPlayer(Player player, int recipeIndex, boolean fillAll) {
		if (recipeIndex < 0 || recipeIndex >= getRecipeCount()) return false;
		RecipeDefinition recipe = getRecipeByIndex(recipeIndex);

		// Lane A is tried first; B is used only when A already holds items that do not fit this
		// recipe.
		int[] lane = isLaneCompatible(LANE_A, recipe) ? LANE_A : (isLaneCompatible(LANE_B, recipe) ? LANE_B : null);
		if (lane == null) {
			player.displayClientMessage(Component.literal("§cLes deux marmites contiennent déjà d'autres ingrédients."), true);
			return false;
		}

		Inventory inventory = player.getInventory();
		Map<Item, Integer> available = new HashMap<>();
		// Slots 0 to 35 are the hotbar and main rows; armour and offhand are not searched.
		for (int i = 0; i < 36; i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.isEmpty()) continue;
			// Water bottles are counted under Items.POTION, the key recipes use for water; other
			// potions are left out.
			Item key = stack.getItem();
			if (key == Items.POTION && !isWaterBottle(stack)) continue;
			available.merge(key, stack.getCount(), Integer::sum);
		}

		// Complete batches already in the lane, limited by the scarcest position. For beef: 3
		// beef, 4 potatoes, 1 salt and 1 plate give min(3, 2, 1, 1) = 1.
		int current = Integer.MAX_VALUE;
		for (int position = 0; position <= PLATE; position++) {
			if (recipe.uses(position)) {
				current = Math.min(current, slotCount(lane[position], recipe.input(position)) / recipe.count(position));
			}
		}
		if (current == Integer.MAX_VALUE) current = 0;

		int target = -1;
		// Tries one more batch than the lane already holds, and keeps going only with fillAll. The
		// stack-size cap in canReach always ends the loop.
		for (int batches = current + 1; canReach(lane, recipe, batches, available); batches++) {
			target = batches;
			if (!fillAll) break;
		}
		if (target < 0) {
			player.displayClientMessage(Component.literal("§cIngrédients manquants pour : ").append(recipe.displayName()), true);
			return false;
		}

		for (int position = 0; position <= PLATE; position++) {
			if (!recipe.uses(position)) continue;
			// Only the shortfall is moved. Target 2 with 2 potatoes per batch and 3 already in the
			// slot takes 1 more.
			int needed = target * recipe.count(position) - slotCount(lane[position], recipe.input(position));
			if (needed > 0) {
				takeFromInventory(inventory, lane[position], recipe.input(position), needed);
			}
		}
		inventory.setChanged();
		this.setChanged();
		return true;
	}

	/** Same rule as the screen's ghost: every lane slot is empty or already holds the recipe's item. */
	private boolean isLaneCompatible(int[] lane, RecipeDefinition recipe) {
		for (int position = 0; position < 3; position++) {
			ItemStack stack = this.items.get(lane[position]);
			if (stack.isEmpty()) continue;
			// The container slot is not checked for recipes without a container, so any item left
			// there is tolerated.
			if (!recipe.uses(position) || !matchesItem(stack, recipe.input(position))) return false;
		}
		if (recipe.uses(PLATE)) {
			ItemStack plate = this.items.get(lane[PLATE]);
			return plate.isEmpty() || matchesItem(plate, recipe.containerItem());
		}
		return true;
	}

	private int slotCount(int slot, Item expected) {
		ItemStack stack = this.items.get(slot);
		// A slot holding some other item counts as 0 of the expected one.
		return matchesItem(stack, expected) ? stack.getCount() : 0;
	}

	/**
	 * True when the lane can hold {@code batches} batches: each slot stays within its stack size and
	 * the inventory has the missing items (shared between slots asking for the same item).
	 */
	private boolean canReach(int[] lane, RecipeDefinition recipe, int batches, Map<Item, Integer> available) {
		Map<Item, Integer> needs = new HashMap<>();
		for (int position = 0; position <= PLATE; position++) {
			if (!recipe.uses(position)) continue;
			Item item = recipe.input(position);
			int wanted = batches * recipe.count(position);
			// A batch count is capped by both the container and the item's own stack size. Water
			// bottles stack to 1, so beetroot soup can only ever be filled one batch at a time.
			if (wanted > Math.min(this.getMaxStackSize(), new ItemStack(item).getMaxStackSize())) return false;
			int missing = wanted - slotCount(lane[position], item);
			// Needs are summed per item, so two positions asking for the same item are checked
			// against one shared stock.
			if (missing > 0) needs.merge(item, missing, Integer::sum);
		}
		for (Map.Entry<Item, Integer> need : needs.entrySet()) {
			if (available.getOrDefault(need.getKey(), 0) < need.getValue()) return false;
		}
		return true;
	}

	private void takeFromInventory(Inventory inventory, int slot, Item expected, int needed) {
		for (int i = 0; i < 36 && needed > 0; i++) {
			ItemStack stack = inventory.getItem(i);
			// Takes from inventory slots in order, hotbar first.
			if (!matchesItem(stack, expected)) continue;
			int take = Math.min(needed, stack.getCount());
			ItemStack target = this.items.get(slot);
			if (target.isEmpty()) {
				this.items.set(slot, stack.copyWithCount(take));
			} else {
				target.grow(take);
			}
			stack.shrink(take);
			needed -= take;
		}
	}

	// ---- Container ----

	@Override
	public int getContainerSize() {
		return CONTAINER_SIZE;
	}

	@Override
	public boolean isEmpty() {
		for (ItemStack stack : this.items) {
			if (!stack.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ItemStack getItem(int slot) {
		return this.items.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack result = ContainerHelper.removeItem(this.items, slot, amount);
		if (!result.isEmpty()) {
			this.setChanged();
		}
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		return ContainerHelper.takeItem(this.items, slot);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		this.items.set(slot, stack);
		// The stack is stored before clamping, so the clamp applies to the stored stack itself.
		if (stack.getCount() > this.getMaxStackSize()) {
			stack.setCount(this.getMaxStackSize());
		}
		this.setChanged();
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player);
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		// Result slots accept nothing placed into them; items only come out.
		if (slot == SLOT_FUEL) return AbstractFurnaceBlockEntity.isFuel(stack);
		if (slot == LANE_A[PLATE] || slot == LANE_B[PLATE]) {
			return stack.is(ModItems.PLATE.get()) || stack.is(Items.GLASS_BOTTLE) || stack.is(Items.BOWL);
		}
		return slot != LANE_A[RESULT] && slot != LANE_B[RESULT];
	}

	@Override
	public void clearContent() {
		this.items.clear();
	}

	public NonNullList<ItemStack> getInventory() {
		return this.items;
	}

	// ---- Sauvegarde ----

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, this.items, registries);
		// The recipe each lane last cooked is not saved. After loading it is -1, and the first
		// tick adopts the found recipe without resetting the cook time.
		tag.putInt("CookTimeA", this.cookTimeA);
		tag.putInt("CookTimeB", this.cookTimeB);
		tag.putInt("BurnTime", this.burnTime);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// A fresh list leaves every slot missing from the tag empty instead of keeping old items.
		this.items = NonNullList.withSize(this.getContainerSize(), ItemStack.EMPTY);
		ContainerHelper.loadAllItems(tag, this.items, registries);
		this.cookTimeA = tag.getInt("CookTimeA");
		this.cookTimeB = tag.getInt("CookTimeB");
		this.burnTime = tag.getInt("BurnTime");
	}

	// ---- Menu ----

	@Override
	public Component getDisplayName() {
		return Component.translatable("block.eryndorrp_ressources.cooking_pot");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new CookingPotMenu(containerId, playerInventory, this);
	}
}
