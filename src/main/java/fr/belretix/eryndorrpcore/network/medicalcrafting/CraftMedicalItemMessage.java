/*
 * A network payload carrying a recipe id, a table position, a requested quantity and a success
 * flag, together with the fixed medical recipe list and the server-side crafting that uses it. On
 * receipt, handleData checks that the player is near a medicinal crafting table block at the
 * position or holds the portable table. It then looks the recipe up by id and checks a permission
 * node built from the output item. When success is set, it scales the ingredient counts by the
 * quantity, checks them against the inventory, removes them and hands out the output. Whenever the
 * portable table was used, it then loses durability equal to the quantity, even if success was
 * false or ingredients were missing.
 */
package fr.belretix.eryndorrpcore.network.medicalcrafting;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CraftMedicalItemMessage(int recipeId, BlockPos pos, int quantity, boolean success)
		implements
			CustomPacketPayload {

	public static final Type<CraftMedicalItemMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "craft_medical_item"));
	/**
	 * Encodes recipeId, pos, quantity and success in that order; the decoder below must read the
	 * same fields in the same order, or every later field is misread.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CraftMedicalItemMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
		buffer.writeInt(message.recipeId());
		buffer.writeBlockPos(message.pos());
		buffer.writeInt(message.quantity());
		buffer.writeBoolean(message.success());
	}, buffer -> {
		int recipeId = buffer.readInt();
		BlockPos pos = buffer.readBlockPos();
		int quantity = buffer.readInt();
		boolean success = buffer.readBoolean();
		return new CraftMedicalItemMessage(recipeId, pos, quantity, success);
	});

	@Override
	public Type<CraftMedicalItemMessage> type() {
		return TYPE;
	}

	/**
	 * Recipe ids are not contiguous (4, 9 and 12 are absent), so the id is not the list index: id
	 * 5 sits at index 4, and lookups must match on id(). Inputs and outputs are suppliers, so
	 * registered items are resolved only when they are used.
	 */
	public static final List<Recipe> RECIPES = List.of(
			// 0 Pansement papier/ficelle
			new Recipe(0, List.of(new Ingredient(() -> Items.PAPER, 3), new Ingredient(() -> Items.STRING, 1)), () -> EryndorrpCoreModItems.BANDAGE.get()),

			// 1 Bande hémostatique
			new Recipe(1, List.of(new Ingredient(() -> EryndorrpCoreModItems.BANDAGE.get(), 1),
					new Ingredient(() -> EryndorrpCoreModItems.HEMOSTATIC_POWDER.get(), 1), new Ingredient(() -> Items.STRING, 1)), () -> EryndorrpCoreModItems.HEMOSTATIC_BAND.get()),

			// 2 Bandage antibactérien
			new Recipe(2, List.of(new Ingredient(() -> EryndorrpCoreModItems.BANDAGE.get(), 1), new Ingredient(() -> EryndorrpCoreModItems.ANTIBIOTIC_GEL.get(), 1),
					new Ingredient(() -> Items.STRING, 1)), () -> EryndorrpCoreModItems.ANTIBIOTIC_BAND.get()),

			// 3 Band-aide adrénaline
			new Recipe(3, List.of(new Ingredient(() -> EryndorrpCoreModItems.BANDAGE.get(), 1), new Ingredient(() -> EryndorrpCoreModItems.ADRENALINE_SOLUTION.get(), 1),
					new Ingredient(() -> Items.STRING, 1)), () -> EryndorrpCoreModItems.ADRENALINE_BAND.get()),

			// 5 Gel antibiotique
			new Recipe(5, List.of(new Ingredient(() -> Items.BROWN_MUSHROOM, 1), new Ingredient(() -> Items.RED_MUSHROOM, 1), new Ingredient(() -> Items.HONEY_BOTTLE, 1)), () -> EryndorrpCoreModItems.ANTIBIOTIC_GEL.get()),

			// 6 Poudre hémostatique
			new Recipe(6, List.of(new Ingredient(() -> Items.CLAY_BALL, 1), new Ingredient(() -> Items.DRIED_KELP, 1), new Ingredient(() -> Items.BONE_MEAL, 1)), () -> EryndorrpCoreModItems.HEMOSTATIC_POWDER.get()),

			// 7 Solution d’adrénaline
			new Recipe(7, List.of(new Ingredient(() -> Items.BEEF, 1), new Ingredient(() -> Items.SUGAR, 1), new Ingredient(() -> Items.GLASS_BOTTLE, 1)), () -> EryndorrpCoreModItems.ADRENALINE_SOLUTION.get()),

			// 8 Attelle
			new Recipe(8, List.of(new Ingredient(() -> Items.STICK, 3), new Ingredient(() -> EryndorrpCoreModItems.BANDAGE.get(), 1)), () -> EryndorrpCoreModItems.SPLINT.get()),

			// 10 Fiole vide
			new Recipe(10, List.of(new Ingredient(() -> Items.GLASS, 1)), () -> EryndorrpCoreModItems.EMPTY_BOTTLE.get()),

			// 11 Seringue vide
			new Recipe(11, List.of(new Ingredient(() -> Items.GLASS_PANE, 1), new Ingredient(() -> Items.IRON_NUGGET, 1)), () -> EryndorrpCoreModItems.EMPTY_SYRINGE.get()),

			// 13 Adrénaline Seringue
			new Recipe(13, List.of(new Ingredient(() -> EryndorrpCoreModItems.EMPTY_SYRINGE.get(), 1), new Ingredient(() -> EryndorrpCoreModItems.ADRENALINE_SOLUTION.get(), 1)),
					() -> EryndorrpCoreModItems.ADRENALINE_SYRINGE.get()),

			// 14 Trousse de soins (first aid kit)
			new Recipe(14, List.of(new Ingredient(() -> EryndorrpCoreModItems.HEMOSTATIC_POWDER.get(), 1), new Ingredient(() -> Items.IRON_INGOT, 1),
					new Ingredient(net.minecraft.tags.ItemTags.WOOL, 4), new Ingredient(() -> Items.STRING, 2), new Ingredient(() -> EryndorrpCoreModItems.BANDAGE.get(), 2)),
					() -> EryndorrpCoreModItems.FIRST_AID_KIT.get()),

			// 15 Boîte de pilules d'herbes médicales
			new Recipe(15, List.of(new Ingredient(() -> Items.PAPER, 7), new Ingredient(() -> Items.SUGAR, 3), new Ingredient(() -> Items.BROWN_MUSHROOM, 7), new Ingredient(() -> Items.SHORT_GRASS, 3)),
					() -> EryndorrpCoreModItems.HERBAL_PILL_BOX.get()),

			// 16 Bouteille anti-poison
			new Recipe(16, List.of(new Ingredient(() -> EryndorrpCoreModItems.EMPTY_BOTTLE.get(), 1), new Ingredient(() -> Items.HONEY_BOTTLE, 1), new Ingredient(() -> Items.BONE_MEAL, 1)),
					() -> EryndorrpCoreModItems.ANTI_POISON_BOTTLE.get()),

			// 17 Bouteille désinfectante
			new Recipe(17, List.of(new Ingredient(() -> EryndorrpCoreModItems.EMPTY_BOTTLE.get(), 1), new Ingredient(() -> Items.SUGAR, 1), new Ingredient(() -> Items.COAL, 1)),
					() -> EryndorrpCoreModItems.DISINFECTANT_BOTTLE.get()),

			// 18 Seringue de morphine
			new Recipe(18, List.of(new Ingredient(() -> EryndorrpCoreModItems.EMPTY_SYRINGE.get(), 1), new Ingredient(() -> Items.BROWN_MUSHROOM, 2), new Ingredient(() -> Items.SUGAR, 1)),
					() -> EryndorrpCoreModItems.MORPHINE_SYRINGE.get()));

	public static void handleData(final CraftMedicalItemMessage message, final IPayloadContext context) {
		// The checks and inventory changes run as work queued by the payload context rather than
		// inline in the packet callback.
		context.enqueueWork(() -> {

			net.minecraft.world.entity.player.Player player = context.player();
			// Only a server-side player proceeds; on the client the message does nothing.
			if (player == null || player.level().isClientSide())
				return;

			// Vérification : table fixe à la position (à 8 blocs au plus) ou table portable en main
			boolean hasBlock = player.distanceToSqr(message.pos().getX() + 0.5, message.pos().getY() + 0.5, message.pos().getZ() + 0.5) <= 8 * 8
					&& player.level().getBlockState(message.pos()).is(EryndorrpCoreModBlocks.MEDICINAL_CRAFTING_TABLE.get());

			// Either hand counts. Together with hasBlock, this decides which way the craft is
			// allowed.
			boolean hasPortable = player.getMainHandItem().is(EryndorrpCoreModItems.PORTABLE_MEDICINAL_CRAFTING_TABLE.get())
					|| player.getOffhandItem().is(EryndorrpCoreModItems.PORTABLE_MEDICINAL_CRAFTING_TABLE.get());

			// hasBlock compares the squared distance from the block centre with 64, so the player
			// must be within 8 blocks. With a portable table, any pos is accepted; it is then used
			// only as the place where the sounds play.
			if (!hasBlock && !hasPortable)
				return;

			// Récupérer la recette
			Recipe recipe = null;
			// Linear search on the id field; the first match wins. An unknown id ends the handler
			// silently, with no durability loss.
			for (Recipe r : RECIPES) {
				if (r.id() == message.recipeId()) {
					recipe = r;
					break;
				}
			}
			if (recipe == null)
				return;

			// Récupérer l’item de sortie
			Item outputItem = recipe.output();
			ResourceLocation loc = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(outputItem);
			// The node uses the output's registry path, so an output whose path is "splint" needs
			// "medicinaltable.craft.splint".
			String permNode = "medicinaltable.craft." + loc.getPath();

			// A denied player gets a translated chat message, and the handler stops before
			// crafting or any durability loss.
			if (player instanceof ServerPlayer serverPlayer && !CommandPermissionProcedure.hasPermission(serverPlayer, permNode)) {
				serverPlayer.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.eryndorrp_core.no_permission"), false);
				return;
			}

			// Zero or negative quantities become 1. Only the portable table is capped, at 5: a
			// request for 12 yields 12 at a block but 5 when portable.
			int qty = Math.max(1, message.quantity());
			if (hasPortable && qty > 5)
				qty = 5; // limite stricte pour portable

			if (message.success()) {
				final int finalQty = qty;
				// Scaled counts are checked in long arithmetic. If any count would pass
				// Integer.MAX_VALUE (for example 7 × 400,000,000), the whole queued task returns,
				// which also skips the durability step.
				if (recipe.inputs().stream().anyMatch(ing -> (long) ing.count() * finalQty > Integer.MAX_VALUE))
					return;
				// Builds fresh ingredients that keep the item supplier and tag but multiply the
				// count: recipe 0 with qty 4 needs 12 paper and 4 string.
				List<Ingredient> multipliedInputs = recipe.inputs().stream().map(ing -> new Ingredient(ing.itemSupplier(), ing.tag(), ing.count() * finalQty)).toList();

				// Everything is checked before anything is removed, so a shortfall consumes
				// nothing and plays no sound; the portable table is still damaged below.
				if (hasIngredients(player, multipliedInputs)) {
					consumeIngredients(player, multipliedInputs);

					// The count can exceed the item's stack size, which is why the loop below
					// splits it.
					ItemStack outputStack = new ItemStack(recipe.output(), qty);
					// Given in stacks of at most the item's stack size; what the inventory cannot
					// take is dropped at the player instead of being lost.
					while (!outputStack.isEmpty()) {
						// split takes up to one full stack off outputStack, so the loop ends once
						// it is empty: 100 of a 64-stack item gives 64, then 36.
						ItemStack part = outputStack.split(outputStack.getMaxStackSize());
						// Both the return value and the leftover count are checked, so any part
						// the inventory leaves behind is dropped.
						if (!player.getInventory().add(part) || !part.isEmpty()) {
							player.drop(part, false);
						}
					}

					// Son au centre de la table
					player.level().playSound(null, message.pos(), net.minecraft.sounds.SoundEvents.BREWING_STAND_BREW, net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);

					// A second, quieter, higher-pitched cue at the same position. With a null
					// player argument, both sounds go to every nearby player, the crafter
					// included.
					player.level().playSound(null, message.pos(), net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP, // Son court de validation
							net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.2f);
				}
			}

			// Appliquer la durabilité à la portable table
			if (hasPortable) {
				// If both hands hold a portable table, the main hand is chosen.
				ItemStack handStack = player.getMainHandItem().is(EryndorrpCoreModItems.PORTABLE_MEDICINAL_CRAFTING_TABLE.get()) ? player.getMainHandItem() : player.getOffhandItem();
				if (!handStack.isEmpty()) {
					// The slot is chosen by reference identity with the main-hand stack.
					net.minecraft.world.entity.EquipmentSlot slot = player.getMainHandItem() == handStack ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft
							.world.entity.EquipmentSlot.OFFHAND;
					// Damage equals the clamped quantity, so at most 5 per request. hurtAndBreak
					// breaks the item in that slot once its durability runs out.
					handStack.hurtAndBreak(qty, (ServerPlayer) player, slot);
				}
			}
		});
	}

	/**
	 * For each ingredient, sums matching counts over every slot the inventory reports and fails on
	 * the first ingredient that is short. Each ingredient is counted on its own over the same
	 * slots.
	 */
	public static boolean hasIngredients(net.minecraft.world.entity.player.Player player, List<Ingredient> inputs) {
		for (Ingredient ing : inputs) {
			int found = 0;
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack stack = player.getInventory().getItem(i);
				if (ing.matches(stack))
					found += stack.getCount();
			}
			if (found < ing.count)
				return false;
		}
		return true;
	}

	/**
	 * Removes items in slot order: earlier matching stacks are emptied, then the stack that covers
	 * the rest is shrunk. Needing 12 paper with stacks of 5 and 64 leaves 0 and 57. hasIngredients
	 * must have passed first.
	 */
	private static void consumeIngredients(net.minecraft.world.entity.player.Player player, List<Ingredient> inputs) {
		for (Ingredient ing : inputs) {
			int toRemove = ing.count;
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack stack = player.getInventory().getItem(i);
				if (ing.matches(stack)) {
					if (stack.getCount() >= toRemove) {
						stack.shrink(toRemove);
						toRemove = 0;
						break;
					} else {
						toRemove -= stack.getCount();
						stack.setCount(0);
					}
				}
			}
		}
	}

	/**
	 * output() calls the supplier each time, so the item is looked up from the registered object
	 * on demand.
	 */
	public record Recipe(int id, List<Ingredient> inputs, Supplier<? extends Item> outputSupplier) {
		public Item output() {
			return outputSupplier.get();
		}
	}
	/**
	 * Holds either an item supplier or a tag, with the other null; when a tag is present it takes
	 * precedence in matches.
	 */
	public record Ingredient(Supplier<? extends Item> itemSupplier, TagKey<Item> tag, int count) {
		public Ingredient(Supplier<? extends Item> itemSupplier, int count) {
			this(itemSupplier, null, count);
		}

		public Ingredient(TagKey<Item> tag, int count) {
			this(null, tag, count);
		}

		// item représentatif ; laine blanche pour le tag laine, air pour les autres tags
		public Item item() {
			if (tag != null) {
				// The tag is compared by reference to ItemTags.WOOL, not by its id.
				if (tag == ItemTags.WOOL)
					return Items.WHITE_WOOL;
				return Items.AIR;
			}
			return itemSupplier.get();
		}

		// pile d'affichage pour l'UI
		public ItemStack getDisplayStack() {
			if (tag != null) {
				if (tag == ItemTags.WOOL)
					return new ItemStack(Items.WHITE_WOOL);
				return ItemStack.EMPTY;
			}
			return new ItemStack(itemSupplier.get());
		}

		// correspondance par tag ou par item
		public boolean matches(ItemStack stack) {
			if (tag != null)
				return stack.is(tag);
			// Compares the item by identity; no components or tags are considered.
			return stack.getItem() == itemSupplier.get();
		}

	}
}
