/*
 * A crafting request payload for the scientist workbench, carrying a recipe id, the workbench
 * position and a quantity, together with the fixed recipe table and the inventory helpers that
 * check and take ingredients. Each Recipe lists Ingredients that match either one item or an item
 * tag, plus a water cost, an output item and count, and translation keys for its category and
 * name. getInventoryCount sums matching items across the player's inventory and a storage
 * container. hasIngredients compares that sum with count times batches, and consumeIngredients
 * removes the same amounts, player inventory first and storage second.
 */
package fr.belretix.eryndorrpcore.network.scientistcrafting;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CraftScientistItemMessage(int recipeId, BlockPos pos, int quantity) implements CustomPacketPayload {
	/**
	 * The id under the eryndorrp_core namespace identifies this payload on the network and must
	 * not clash with the other payload ids.
	 */
	public static final Type<CraftScientistItemMessage> TYPE =
		new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "craft_scientist_item"));

	/**
	 * Writes recipeId, pos and quantity and reads them back in the same order; changing the order
	 * on one side only would misread every field after it.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CraftScientistItemMessage> STREAM_CODEC =
		StreamCodec.of((buffer, message) -> {
			buffer.writeInt(message.recipeId());
			buffer.writeBlockPos(message.pos());
			buffer.writeInt(message.quantity());
		}, buffer -> new CraftScientistItemMessage(buffer.readInt(), buffer.readBlockPos(), buffer.readInt()));

	@Override
	public Type<CraftScientistItemMessage> type() {
		return TYPE;
	}

	/**
	 * The two short constructors each set exactly one of itemSupplier and tag. Every method checks
	 * tag first, so a non-null tag always wins over the supplier.
	 */
	public record Ingredient(java.util.function.Supplier<? extends Item> itemSupplier, net.minecraft.tags.TagKey<Item> tag, int count) {
		public Ingredient(java.util.function.Supplier<? extends Item> itemSupplier, int count) {
			this(itemSupplier, null, count);
		}

		public Ingredient(net.minecraft.tags.TagKey<Item> tag, int count) {
			this(null, tag, count);
		}

		/**
		 * For a tag, only ItemTags.LOGS maps to a concrete item (oak log), and any other tag gives
		 * AIR. The tag is compared by reference with ==, not by its contents.
		 */
		public Item item() {
			if (tag != null) {
				if (tag == net.minecraft.tags.ItemTags.LOGS) return Items.OAK_LOG;
				return Items.AIR;
			}
			return itemSupplier.get();
		}

		/**
		 * Uses the same mapping as item() but returns a stack: oak log for LOGS, ItemStack.EMPTY
		 * for any other tag, otherwise a one-item stack of the supplied item.
		 */
		public net.minecraft.world.item.ItemStack getDisplayStack() {
			if (tag != null) {
				if (tag == net.minecraft.tags.ItemTags.LOGS) return new net.minecraft.world.item.ItemStack(Items.OAK_LOG);
				return net.minecraft.world.item.ItemStack.EMPTY;
			}
			return new net.minecraft.world.item.ItemStack(itemSupplier.get());
		}

		/**
		 * A tag ingredient accepts any stack in the tag, so every kind of log counts for recipe 1
		 * even though it is shown as oak log. An item ingredient needs that exact item.
		 */
		public boolean matches(net.minecraft.world.item.ItemStack stack) {
			if (tag != null) return stack.is(tag);
			return stack.getItem() == itemSupplier.get();
		}
	}

	/**
	 * output() calls the supplier each time, so mod items are only looked up when a recipe's
	 * output is asked for, not when this list is built.
	 */
	public record Recipe(int id, List<Ingredient> inputs, int waterCost, java.util.function.Supplier<? extends Item> outputSupplier, int outputCount, String categoryKey, String nameKey) {
		public Item output() {
			return outputSupplier.get();
		}
	}

	/**
	 * Each recipe's id equals its position in this list, from 0 to 10. A recipe added with an id
	 * that does not follow the list order would break that match.
	 */
	public static final List<Recipe> RECIPES = List.of(
		new Recipe(0, List.of(new Ingredient(() -> Items.GLASS, 3)), 0, () -> Items.GLASS_BOTTLE, 12, "gui.eryndorrp_core.scientist_workbench.category.glass", "gui.eryndorrp_core.scientist_workbench.recipe.vials"),
		new Recipe(1, List.of(new Ingredient(net.minecraft.tags.ItemTags.LOGS, 1)), 1000, () -> Items.PAPER, 8, "gui.eryndorrp_core.scientist_workbench.category.paper", "gui.eryndorrp_core.scientist_workbench.recipe.paper"),
		new Recipe(2, List.of(new Ingredient(() -> Items.BEETROOT, 3)), 250, () -> Items.SUGAR, 3, "gui.eryndorrp_core.scientist_workbench.category.refining", "gui.eryndorrp_core.scientist_workbench.recipe.sugar"),
		new Recipe(3, List.of(new Ingredient(() -> Items.LEATHER, 4), new Ingredient(() -> Items.STRING, 2), new Ingredient(() -> Items.IRON_INGOT, 1)), 500, () -> fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.ERYNDOR_BACKPACK.get(), 1, "gui.eryndorrp_core.scientist_workbench.category.equipment", "gui.eryndorrp_core.scientist_workbench.recipe.backpack"),
		new Recipe(4, List.of(new Ingredient(() -> Items.IRON_INGOT, 3), new Ingredient(() -> Items.GOLD_NUGGET, 1)), 0, () -> fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.PADLOCK.get(), 1, "gui.eryndorrp_core.scientist_workbench.category.equipment", "gui.eryndorrp_core.scientist_workbench.recipe.padlock"),
		new Recipe(5, List.of(new Ingredient(() -> Items.IRON_INGOT, 1), new Ingredient(() -> Items.IRON_NUGGET, 1)), 0, () -> fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.KEY.get(), 1, "gui.eryndorrp_core.scientist_workbench.category.equipment", "gui.eryndorrp_core.scientist_workbench.recipe.key"),
		new Recipe(6, List.of(new Ingredient(fr.belretix.eryndorrpressources.init.ModItems.ORGANIC_MATTER, 4)), 500, () -> fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.GLASS_SHARD.get(), 8, "gui.eryndorrp_core.scientist_workbench.category.glass", "gui.eryndorrp_core.scientist_workbench.recipe.glass_shard"),
		new Recipe(7, List.of(new Ingredient(fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.GLASS_SHARD, 4)), 0, () -> Items.GLASS, 1, "gui.eryndorrp_core.scientist_workbench.category.glass", "gui.eryndorrp_core.scientist_workbench.recipe.glass"),
		new Recipe(8, List.of(new Ingredient(() -> Items.IRON_INGOT, 1), new Ingredient(() -> Items.FEATHER, 1), new Ingredient(() -> Items.STICK, 1)), 0, () -> Items.ARROW, 4, "gui.eryndorrp_core.scientist_workbench.category.equipment", "gui.eryndorrp_core.scientist_workbench.recipe.arrow"),
		new Recipe(9, List.of(new Ingredient(() -> Items.LEATHER, 3), new Ingredient(() -> Items.STRING, 2), new Ingredient(() -> Items.IRON_INGOT, 1)), 250, () -> fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems.QUIVER.get(), 1, "gui.eryndorrp_core.scientist_workbench.category.equipment", "gui.eryndorrp_core.scientist_workbench.recipe.quiver"),
		new Recipe(10, List.of(new Ingredient(fr.belretix.eryndorrpressources.init.ModItems.ORGANIC_MATTER, 12)), 1000, () -> Items.CLAY, 1, "gui.eryndorrp_core.scientist_workbench.category.refining", "gui.eryndorrp_core.scientist_workbench.recipe.clay")
	);

	public static void handleData(CraftScientistItemMessage message, IPayloadContext context) {
	}

	/**
	 * Adds up the counts of every matching stack in all player inventory slots, then in every
	 * storage slot. Either source may be null and is then skipped, so with both null the result is
	 * 0.
	 */
	public static int getInventoryCount(net.minecraft.world.entity.player.Player player, net.minecraft.world.SimpleContainer storage, Ingredient ingredient) {
		int count = 0;
		if (player != null) {
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				net.minecraft.world.item.ItemStack s = player.getInventory().getItem(i);
				if (ingredient.matches(s)) count += s.getCount();
			}
		}
		if (storage != null) {
			for (int i = 0; i < storage.getContainerSize(); i++) {
				net.minecraft.world.item.ItemStack s = storage.getItem(i);
				if (ingredient.matches(s)) count += s.getCount();
			}
		}
		return count;
	}

	/**
	 * Returns true only if every input has at least count × batches across player and storage, and
	 * an empty input list gives true. Example: recipe 3 at 3 batches needs 12 leather, 6 string
	 * and 3 iron ingots; 10 carried leather plus 5 stored gives 15, which passes.
	 */
	public static boolean hasIngredients(net.minecraft.world.entity.player.Player player, net.minecraft.world.SimpleContainer storage, List<Ingredient> inputs, int batches) {
		for (Ingredient ing : inputs) {
			// Multiplied as a long, so a huge batch count sent by a client cannot wrap round.
			if (getInventoryCount(player, storage, ing) < (long) ing.count() * batches) return false;
		}
		return true;
	}

	/**
	 * Takes count × batches of each input, draining matching player slots in slot order and only
	 * then storage. It does not check availability itself: if too few items exist, every matching
	 * stack is emptied and the rest is simply not taken. Run hasIngredients with the same
	 * arguments first to avoid such a partial take.
	 */
	public static void consumeIngredients(net.minecraft.world.entity.player.Player player, net.minecraft.world.SimpleContainer storage, List<Ingredient> inputs, int batches) {
		for (Ingredient ing : inputs) {
			int toRemove = ing.count() * batches;
			// Remove from player inventory
			if (player != null) {
				for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
					net.minecraft.world.item.ItemStack s = player.getInventory().getItem(i);
					if (ing.matches(s)) {
						// Example: with 12 to remove, a slot of 10 is emptied and 2 remain; a
						// later slot of 5 is shrunk by 2 to 3 and the loop stops.
						if (s.getCount() >= toRemove) {
							s.shrink(toRemove);
							toRemove = 0;
							break;
						} else {
							toRemove -= s.getCount();
							s.setCount(0);
						}
					}
				}
			}
			// Remove from storage if still needed
			if (toRemove > 0 && storage != null) {
				for (int i = 0; i < storage.getContainerSize(); i++) {
					net.minecraft.world.item.ItemStack s = storage.getItem(i);
					if (ing.matches(s)) {
						if (s.getCount() >= toRemove) {
							s.shrink(toRemove);
							toRemove = 0;
							break;
						} else {
							toRemove -= s.getCount();
							s.setCount(0);
						}
					}
				}
			}
		}
	}
}
