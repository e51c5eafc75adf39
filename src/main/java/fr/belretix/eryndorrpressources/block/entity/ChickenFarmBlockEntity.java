/*
 * Runs a chicken farm. Eggs in the incubator slot hatch into a stored chicken count of up to 8,
 * and feed items in the feed slot become feed points. While there are chickens and feed, the farm
 * lays eggs into four output slots. serverTick drives these stages in order on the shared item
 * list and four counters. The counters are saved to NBT and reach the menu through dataAccess, but
 * only the chicken count is sent to clients in block updates. Automation can insert into the
 * incubator and feed slots from the top, into feed from the sides, and can take eggs from the
 * bottom.
 */
package fr.belretix.eryndorrpressources.block.entity;

import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.world.inventory.ChickenFarmMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ChickenFarmBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {

	public static final int SLOT_INCUBATOR = 0;
	public static final int SLOT_FEED = 1;
	/**
	 * The output slots must stay contiguous from SLOT_OUTPUT_1 to SLOT_OUTPUT_4, because both
	 * output loops iterate that index range.
	 */
	public static final int SLOT_OUTPUT_1 = 2;
	public static final int SLOT_OUTPUT_2 = 3;
	public static final int SLOT_OUTPUT_3 = 4;
	public static final int SLOT_OUTPUT_4 = 5;

	public static final int CONTAINER_SIZE = 6;
	public static final int MAX_CHICKENS = 8;
	public static final int INCUBATE_TIME_TOTAL = 400;
	public static final int FEED_MAX = 1000;
	/**
	 * One feed item gives 100 points and each egg costs 15, so a full 1000 lasts 67 eggs: after 66
	 * eggs 10 points remain, and that is still above 0, so one more egg is laid and the level is
	 * clamped to 0.
	 */
	public static final int FEED_PER_SEED = 100;
	public static final int FEED_COST_PER_EGG = 15;
	public static final int BASE_PRODUCE_TIME = 3600;

	/**
	 * The face slot arrays are returned as shared instances to the caller, so they must not be
	 * modified.
	 */
	private static final int[] SLOTS_FOR_UP = {SLOT_INCUBATOR, SLOT_FEED};
	private static final int[] SLOTS_FOR_DOWN = {SLOT_OUTPUT_1, SLOT_OUTPUT_2, SLOT_OUTPUT_3, SLOT_OUTPUT_4};
	private static final int[] SLOTS_FOR_SIDES = {SLOT_FEED};

	private NonNullList<ItemStack> items = NonNullList.withSize(CONTAINER_SIZE, ItemStack.EMPTY);
	private int chickensCount = 0;
	private int incubateProgress = 0;
	private int feedLevel = 0;
	private int produceProgress = 0;

	/**
	 * The index layout is 0 chickens, 1 incubation progress, 2 incubation total, 3 feed, 4 feed
	 * max, 5 production progress, 6 production total. set ignores 2, 4 and 6 because they are
	 * constants or computed. getCount must stay 7 to match this layout.
	 */
	protected final ContainerData dataAccess = new ContainerData() {
		public int get(int i) {
			return switch (i) {
				case 0 -> ChickenFarmBlockEntity.this.chickensCount;
				case 1 -> ChickenFarmBlockEntity.this.incubateProgress;
				case 2 -> ChickenFarmBlockEntity.INCUBATE_TIME_TOTAL;
				case 3 -> ChickenFarmBlockEntity.this.feedLevel;
				case 4 -> ChickenFarmBlockEntity.FEED_MAX;
				case 5 -> ChickenFarmBlockEntity.this.produceProgress;
				case 6 -> ChickenFarmBlockEntity.this.getProduceTotal();
				default -> 0;
			};
		}

		public void set(int i, int value) {
			switch (i) {
				case 0 -> ChickenFarmBlockEntity.this.chickensCount = value;
				case 1 -> ChickenFarmBlockEntity.this.incubateProgress = value;
				case 3 -> ChickenFarmBlockEntity.this.feedLevel = value;
				case 5 -> ChickenFarmBlockEntity.this.produceProgress = value;
			}
		}

		public int getCount() {
			return 7;
		}
	};

	public ChickenFarmBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.CHICKEN_FARM.get(), pos, state);
	}

	// BASE_PRODUCE_TIME ticks par oeuf avec 1 poule, divise par sqrt(n), minimum BASE_PRODUCE_TIME/3
	public int getProduceTotal() {
		if (chickensCount <= 0) return BASE_PRODUCE_TIME;
		double speedFactor = Math.sqrt(chickensCount);
		// Worked values: 1 chicken gives 3600, 4 gives 1800, and 8 gives 3600/2.828 truncated to
		// 1272. The floor of 1200 is reached exactly at 9 chickens, which hatching never produces
		// because it stops at MAX_CHICKENS.
		return Math.max(BASE_PRODUCE_TIME / 3, (int)(BASE_PRODUCE_TIME / speedFactor));
	}

	public static boolean isFeedItem(ItemStack stack) {
	if (stack.isEmpty()) return false;
	return stack.is(Items.WHEAT_SEEDS)
			|| stack.is(Items.BEETROOT_SEEDS)
			|| stack.is(Items.MELON_SEEDS)
			|| stack.is(Items.PUMPKIN_SEEDS)
			|| stack.is(Items.TORCHFLOWER_SEEDS)
			|| stack.is(Items.PITCHER_POD)
			// Matière organique : uniquement Straw et OrganicMatter
			|| stack.is(ModItems.STRAW.get())
			|| stack.is(ModItems.ORGANIC_MATTER.get());
}

	/**
	 * Each tick runs four steps in order: refuel, incubate, produce, then an ambient sound. The
	 * changed flag makes sure setChanged is called at most once per tick.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, ChickenFarmBlockEntity be) {
		boolean changed = false;

		// Slot feed : 1 graine consommee ajoute 100 charges (max 1000)
		if (be.feedLevel <= FEED_MAX - FEED_PER_SEED) {
			ItemStack feedStack = be.items.get(SLOT_FEED);
			if (isFeedItem(feedStack)) {
				// shrink changes the stack held in the items list in place, so the slot updates
				// without calling setItem.
				feedStack.shrink(1);
				be.feedLevel = Math.min(FEED_MAX, be.feedLevel + FEED_PER_SEED);
				changed = true;
			}
		}

		ItemStack eggStack = be.items.get(SLOT_INCUBATOR);
		// Incubation runs only while the slot holds eggs and there is room for another chicken.
		// Otherwise the else branch resets any partial progress to 0.
		if (!eggStack.isEmpty() && eggStack.is(Items.EGG) && be.chickensCount < MAX_CHICKENS) {
			be.incubateProgress++;
			if (be.incubateProgress >= INCUBATE_TIME_TOTAL) {
				be.incubateProgress = 0;
				eggStack.shrink(1);
				be.chickensCount++;
				changed = true;
				// This pushes an update packet built from getUpdateTag, which is how clients learn
				// the new chicken count.
				level.sendBlockUpdated(pos, state, state, 3);
				level.playSound(null, pos, SoundEvents.CHICKEN_EGG, SoundSource.BLOCKS, 1.0F, 1.5F);
				level.playSound(null, pos, SoundEvents.CHICKEN_STEP, SoundSource.BLOCKS, 1.0F, 1.2F);
				if (level instanceof ServerLevel serverLevel) {
					serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 5, 0.3, 0.3, 0.3, 0.05);
				}
			}
		} else if (be.incubateProgress > 0) {
			be.incubateProgress = 0;
			changed = true;
		}

		// Progress stays where it is while all outputs are full, because canInsertOutputEgg is
		// false. Progress is reset to 0 only when there are no chickens or no feed. Feed is
		// charged only when an egg is completed.
		if (be.chickensCount > 0 && be.feedLevel > 0) {
			if (be.canInsertOutputEgg()) {
				be.produceProgress++;
				int produceTotal = be.getProduceTotal();
				if (be.produceProgress >= produceTotal) {
					be.produceProgress = 0;
					be.feedLevel = Math.max(0, be.feedLevel - FEED_COST_PER_EGG);
					be.insertOutputEgg();
					changed = true;
					level.playSound(null, pos, SoundEvents.CHICKEN_EGG, SoundSource.BLOCKS, 0.8F, 1.0F);
				}
			}
		} else if (be.produceProgress > 0) {
			be.produceProgress = 0;
			changed = true;
		}

		// On average this plays once per 350 ticks while at least one chicken is present, with the
		// pitch varied between 0.9 and 1.2.
		if (be.chickensCount > 0 && level.random.nextInt(350) == 0) {
			level.playSound(null, pos, SoundEvents.CHICKEN_AMBIENT, SoundSource.BLOCKS, 0.35F, 0.9F + level.random.nextFloat() * 0.3F);
		}

		if (changed) be.setChanged();
	}

	/**
	 * Uses the same slot tests as insertOutputEgg, so a true result guarantees that the following
	 * insert finds a place.
	 */
	private boolean canInsertOutputEgg() {
		for (int i = SLOT_OUTPUT_1; i <= SLOT_OUTPUT_4; i++) {
			ItemStack stack = items.get(i);
			if (stack.isEmpty()) return true;
			if (stack.is(Items.EGG) && stack.getCount() < stack.getMaxStackSize()) return true;
		}
		return false;
	}

	/**
	 * The first pass tops up an existing egg stack. Only if none has room does the second pass
	 * fill an empty slot, so eggs merge before they spread to new slots. If neither pass finds a
	 * place, nothing happens.
	 */
	private void insertOutputEgg() {
		for (int i = SLOT_OUTPUT_1; i <= SLOT_OUTPUT_4; i++) {
			ItemStack stack = items.get(i);
			if (!stack.isEmpty() && stack.is(Items.EGG) && stack.getCount() < stack.getMaxStackSize()) {
				stack.grow(1);
				return;
			}
		}
		for (int i = SLOT_OUTPUT_1; i <= SLOT_OUTPUT_4; i++) {
			ItemStack stack = items.get(i);
			if (stack.isEmpty()) {
				items.set(i, new ItemStack(Items.EGG, 1));
				return;
			}
		}
	}

	public int getContainerSize() {
		return CONTAINER_SIZE;
	}

	public boolean isEmpty() {
		for (ItemStack stack : this.items) {
			if (!stack.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public ItemStack getItem(int slot) {
		return this.items.get(slot);
	}

	public ItemStack removeItem(int slot, int amount) {
		ItemStack result = ContainerHelper.removeItem(this.items, slot, amount);
		// The block entity is marked dirty only when something was actually removed.
		if (!result.isEmpty()) {
			this.setChanged();
		}
		return result;
	}

	public ItemStack removeItemNoUpdate(int slot) {
		// Unlike removeItem, this does not call setChanged.
		return ContainerHelper.takeItem(this.items, slot);
	}

	public void setItem(int slot, ItemStack stack) {
		this.items.set(slot, stack);
		// The clamp runs after storing, but it acts on the same stack object, so the slot ends up
		// within the container's maximum stack size.
		if (stack.getCount() > this.getMaxStackSize()) {
			stack.setCount(this.getMaxStackSize());
		}
		this.setChanged();
	}

	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player);
	}

	public boolean canPlaceItem(int slot, ItemStack stack) {
		if (slot == SLOT_INCUBATOR) return stack.is(Items.EGG);
		if (slot == SLOT_FEED) return isFeedItem(stack);
		// Output slots refuse every insertion, and canPlaceItemThroughFace uses this same check.
		return false;
	}

	public void clearContent() {
		this.items.clear();
	}

	public int[] getSlotsForFace(Direction side) {
		if (side == Direction.DOWN) return SLOTS_FOR_DOWN;
		if (side == Direction.UP) return SLOTS_FOR_UP;
		return SLOTS_FOR_SIDES;
	}

	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction dir) {
		// The direction is ignored here, because face filtering already happens in
		// getSlotsForFace.
		return this.canPlaceItem(slot, stack);
	}

	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) {
		// Only output slots can be extracted, and only the DOWN face exposes them.
		return slot >= SLOT_OUTPUT_1 && slot <= SLOT_OUTPUT_4;
	}

	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, this.items, registries);
		tag.putInt("ChickensCount", this.chickensCount);
		tag.putInt("IncubateProgress", this.incubateProgress);
		tag.putInt("FeedLevel", this.feedLevel);
		tag.putInt("ProduceProgress", this.produceProgress);
	}

	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// A fresh list is created before loading, so slots missing from the tag end up empty
		// instead of keeping stale stacks.
		this.items = NonNullList.withSize(this.getContainerSize(), ItemStack.EMPTY);
		ContainerHelper.loadAllItems(tag, this.items, registries);
		// CompoundTag.getInt returns 0 for a missing key, so older saves start these counters at
		// zero.
		this.chickensCount = tag.getInt("ChickensCount");
		this.incubateProgress = tag.getInt("IncubateProgress");
		this.feedLevel = tag.getInt("FeedLevel");
		this.produceProgress = tag.getInt("ProduceProgress");
	}

	public Component getDisplayName() {
		return Component.translatable("gui.eryndorrp_ressources.chicken_farm.title");
	}

	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new ChickenFarmMenu(containerId, playerInventory, this, this.dataAccess);
	}

	public NonNullList<ItemStack> getInventory() {
		return this.items;
	}

	public int getChickensCount() {
		return this.chickensCount;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		// Only the chicken count is added to the update tag. Items and progress reach an open menu
		// through dataAccess instead.
		tag.putInt("ChickensCount", this.chickensCount);
		return tag;
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
		CompoundTag tag = pkt.getTag();
		if (tag != null) {
			// Only the chicken count is read here, and loadAdditional is not called, so
			// client-side items and progress do not change when a packet arrives.
			this.chickensCount = tag.getInt("ChickensCount");
		}
	}

	public AABB getRenderBoundingBox() {
		// Widens the culling box to the block grown by 2 horizontally and 1.5 vertically, so
		// anything drawn inside that volume is not culled when only the block itself is
		// off-screen.
		return new AABB(this.worldPosition).inflate(2.0, 1.5, 2.0);
	}
}
