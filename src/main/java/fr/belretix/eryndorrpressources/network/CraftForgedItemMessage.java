/*
 * Handles a player's request to forge a recipe at a crucible or electrical forge. The server
 * checks reach, block type, recipe id and charge rules, then takes heat, charges and ingredients
 * in that order. On success it gives the result with a "forged by" lore line; on failure it
 * refunds a quarter of the ingredients. hasIngredients and consumeIngredients use the same cost
 * formula, so the check and the removal agree.
 */
package fr.belretix.eryndorrpressources.network;

import fr.belretix.eryndorrpcore.idcard.IdCardData;
import fr.belretix.eryndorrpcore.network.EryndorrpCoreModVariables;
import fr.belretix.eryndorrpressources.block.CrucibleForgeBlock;
import fr.belretix.eryndorrpressources.block.entity.CrucibleBlockEntity;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipe;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * success is set by the sender and chooses between the result branch and the failure branch;
 * quantity is clamped on the server.
 */
public record CraftForgedItemMessage(int recipeId, int quantity, BlockPos pos, boolean success) implements CustomPacketPayload {
	public static final Type<CraftForgedItemMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "craft_forged_item"));

	public static final StreamCodec<RegistryFriendlyByteBuf, CraftForgedItemMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
		buffer.writeInt(message.recipeId());
		buffer.writeInt(message.quantity());
		buffer.writeBlockPos(message.pos());
		buffer.writeBoolean(message.success());
	}, buffer -> new CraftForgedItemMessage(buffer.readInt(), buffer.readInt(), buffer.readBlockPos(), buffer.readBoolean()));

	@Override
	public Type<CraftForgedItemMessage> type() {
		return TYPE;
	}

	public static void handleData(final CraftForgedItemMessage message, final IPayloadContext context) {
		if (context.flow() == PacketFlow.SERVERBOUND) {
			context.enqueueWork(() -> {
				Player player = context.player();
				if (player == null || player.level().isClientSide()) return;

				// 64.0 is a squared distance, so the player must be within 8 blocks of the block's
				// centre: at 8.0 blocks (64) the request passes, at 8.1 blocks (65.61) it is
				// dropped.
				if (player.distanceToSqr(message.pos().getX() + 0.5, message.pos().getY() + 0.5, message.pos().getZ() + 0.5) > 64.0) return;

				BlockState state = player.level().getBlockState(message.pos());
				if (!state.is(ModBlocks.CRUCIBLE_FORGE.get()) && !state.is(ModBlocks.ELECTRICAL_FORGE.get())) return;

				// Linear search by id; with duplicate ids the first match in list order is used.
				Optional<ForgeRecipe> recipeOpt = ForgeRecipeManager.getRecipes().stream().filter(r -> r.getId() == message.recipeId()).findFirst();
				if (recipeOpt.isEmpty()) return;
				ForgeRecipe recipe = recipeOpt.get();

				// cbe stays null for the electrical forge, so the heat and charge steps below
				// apply only to the crucible.
				CrucibleBlockEntity cbe = null;
				if (state.is(ModBlocks.CRUCIBLE_FORGE.get())) {
					BlockEntity be = player.level().getBlockEntity(message.pos());
					if (be instanceof CrucibleBlockEntity entity) cbe = entity;
				}

				// Every condition must hold, so isCharged is always false when cbe is null, which
				// covers the electrical forge.
				boolean isCharged = state.hasProperty(CrucibleForgeBlock.CHARGED) && state.getValue(CrucibleForgeBlock.CHARGED) && cbe != null && cbe.getCharges() > 0;
				// A request for 0 becomes 1 and a request for 9 becomes 5.
				int qty = Mth.clamp(message.quantity(), 1, 5);

				// Vérification charges
				if (recipe.isChargedOnly()) {
					// Charged-only recipes need two charges per unit: quantity 3 needs at least 6
					// charges.
					if (!isCharged || cbe == null || cbe.getCharges() < qty * 2) {
						player.displayClientMessage(Component.literal("§cCette recette nécessite une forge chargée (" + (cbe != null ? cbe.getCharges() : 0) + " charges, " + (qty * 2) + " requises)."), true);
						return;
					}
				} else {
					// A normal recipe on a charged forge needs one charge per unit; an uncharged
					// forge skips this check.
					if (isCharged && cbe != null && cbe.getCharges() < qty) {
						player.displayClientMessage(Component.literal("§cCharges insuffisantes sur la forge."), true);
						return;
					}
				}
				if (message.success()) {
					// If any ingredient is short, nothing happens and the player gets no message.
					if (hasIngredients(player, recipe, qty, isCharged)) {
						// Consommer la chaleur (échec = rien ne sort)
						if (cbe != null) {
							int totalCost = CrucibleBlockEntity.getTotalHeatCost(recipe, qty, isCharged);
							// When consumeHeat returns false, the handler stops before any charges
							// or ingredients are taken.
							if (!cbe.consumeHeat(totalCost)) {
								player.displayClientMessage(Component.literal("§cChaleur insuffisante dans le creuset (" + cbe.getHeat() + "% / " + totalCost + "% requis)."), true);
								return;
							}
						}

						if (cbe != null && isCharged) cbe.consumeCharges(recipe, qty, player);

						consumeIngredients(player, recipe, qty, isCharged);
						// Output count times quantity: a recipe that yields 4, crafted 3 times,
						// gives 12.
						ItemStack resultStack = recipe.getOutputStack(recipe.getOutputCount() * qty);
						if (resultStack.isEmpty()) return;

						try {
							// Chercher le roleplay name depuis la carte d'identité dans l'inventaire (priorité)
							String rpName = null;
							// Takes the first inventory item whose custom data has an OwnerUUID
							// equal to the player's and a non-blank roleplay name.
							for (int si = 0; si < player.getInventory().getContainerSize(); si++) {
								ItemStack slot = player.getInventory().getItem(si);
								if (slot.isEmpty()) continue;
								CustomData cd = slot.get(DataComponents.CUSTOM_DATA);
								if (cd == null) continue;
								CompoundTag tag = cd.copyTag();
								if (tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(player.getUUID())) {
									IdCardData data = IdCardData.fromNbt(tag);
									String candidate = data.roleplayName();
									if (candidate != null && !candidate.isBlank()) { rpName = candidate; break; }
								}
							}
							// Fallback: variable joueur, sans les guillemets littéraux autour
							if (rpName == null || rpName.isBlank()) {
								String rv = player.getData(EryndorrpCoreModVariables.PLAYER_VARIABLES).RoleplayName;
								// Strips runs of quotes at both ends, so "\"Aldric\"" becomes
								// Aldric.
								if (rv != null) rv = rv.strip().replaceAll("^\"+|\"+$", "").strip();
								if (rv != null && !rv.isBlank()) rpName = rv;
							}
							// Dernier recours: nom Minecraft
							if (rpName == null || rpName.isBlank()) rpName = player.getDisplayName().getString();
							Component loreLine = Component.literal("Forgé par " + rpName).setStyle(Style.EMPTY.withItalic(true).withColor(ChatFormatting.GRAY));
							ItemLore existing = resultStack.get(DataComponents.LORE);
							// The existing lore is copied first, so the new line is added after
							// any lines the recipe's output already has.
							List<Component> lines = new ArrayList<>(existing != null ? existing.lines() : List.of());
							lines.add(loreLine);
							resultStack.set(DataComponents.LORE, new ItemLore(lines));
						} catch (Exception ignored) {}

						// Given in stacks of at most the item's stack size, so no dropped stack is oversized.
						while (!resultStack.isEmpty()) {
							// split takes at most one full stack: 70 items with a stack size of 64
							// are given as 64, then 6.
							ItemStack part = resultStack.split(resultStack.getMaxStackSize());
							// add may store only part of the stack; whatever is left in part, or
							// the whole stack if add fails, is dropped at the player.
							if (!player.getInventory().add(part) || !part.isEmpty()) player.drop(part, false);
						}

						// A null player argument makes the sound play for all nearby players,
						// including the crafter.
						player.level().playSound(null, message.pos(), SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
						player.level().playSound(null, message.pos(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.5f, 1.2f);
					}
				} else {
					if (hasIngredients(player, recipe, qty, isCharged)) {
						if (cbe != null) {
							int totalCost = CrucibleBlockEntity.getTotalHeatCost(recipe, qty, isCharged);
							// On failure, heat the crucible lacks does not stop the attempt; the
							// heat is emptied to 0 instead.
							if (!cbe.consumeHeat(totalCost)) cbe.setHeat(0);
						}
						if (cbe != null && isCharged) cbe.consumeCharges(recipe, qty, player);
						consumeIngredients(player, recipe, qty, isCharged);

						// Échec : un quart des ingrédients est rendu
						for (ForgeRecipe.ForgeIngredient ing : recipe.getInputs()) {
							int totalUsed = ForgeRecipe.getAdjustedCost(ing.getCount(), isCharged) * qty;
							// A quarter is rounded to the nearest whole item: an adjusted cost of
							// 3 at quantity 2 uses 6 and refunds 2 (1.5 rounds up), while a total
							// of 1 refunds nothing.
							int keptCount = Math.round(totalUsed * 0.25f);
							if (keptCount > 0) {
								Item ingItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ing.getItemId()));
								ItemStack refundStack = new ItemStack(ingItem, keptCount);
								if (!player.getInventory().add(refundStack) || !refundStack.isEmpty()) player.drop(refundStack, false);
							}
						}

						player.level().playSound(null, message.pos(), SoundEvents.ITEM_BREAK, SoundSource.BLOCKS, 1.0f, 0.8f);
					}
				}
			});
		}
	}

	/**
	 * Counts matching items across all inventory slots, checking only the item type and not its
	 * components. Each ingredient entry is checked against the full total, so two entries for the
	 * same item are not added together.
	 */
	private static boolean hasIngredients(Player player, ForgeRecipe recipe, int quantity, boolean isCharged) {
		for (ForgeRecipe.ForgeIngredient ing : recipe.getInputs()) {
			Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ing.getItemId()));
			int needed = ForgeRecipe.getAdjustedCost(ing.getCount(), isCharged) * quantity;
			int found = 0;
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack stack = player.getInventory().getItem(i);
				if (stack.getItem() == item) found += stack.getCount();
			}
			if (found < needed) return false;
		}
		return true;
	}

	/**
	 * Walks the slots in order, emptying stacks until the rest fits in one stack. For example, 10
	 * needed from slots holding 4 and 8 empties the first and leaves 2 in the second. It relies on
	 * hasIngredients having passed just before.
	 */
	private static void consumeIngredients(Player player, ForgeRecipe recipe, int quantity, boolean isCharged) {
		for (ForgeRecipe.ForgeIngredient ing : recipe.getInputs()) {
			Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ing.getItemId()));
			int toConsume = ForgeRecipe.getAdjustedCost(ing.getCount(), isCharged) * quantity;
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack stack = player.getInventory().getItem(i);
				if (stack.getItem() == item) {
					if (stack.getCount() >= toConsume) { stack.shrink(toConsume); break; }
					else { toConsume -= stack.getCount(); stack.setCount(0); }
				}
			}
		}
	}
}
