/*
 * Opens the medicinal crafting screen from an item instead of a placed table. On the server, use()
 * checks the medicinaltable.open permission. It then filters CraftMedicalItemMessage.RECIPES down
 * to those the player may craft and sends their ids, with the player's current block position, in
 * an OpenMedicinalCraftingMessage.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.network.medicalcrafting.CraftMedicalItemMessage;
import fr.belretix.eryndorrpcore.network.medicalcrafting.OpenMedicinalCraftingMessage;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * PortableMedicinalCraftingTableItem
 * 
 * Item permettant d'ouvrir la table de craft medicinale a distance.
 */
public class PortableMedicinalCraftingTableItem extends Item {

	public PortableMedicinalCraftingTableItem() {
		super(new Item.Properties().stacksTo(1).durability(64));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		ItemStack itemstack = player.getItemInHand(hand);

		if (!world.isClientSide()) {
			if (player instanceof ServerPlayer serverPlayer) {
				if (!CommandPermissionProcedure.hasPermission(serverPlayer,
						"medicinaltable.open")) {
					serverPlayer.displayClientMessage(
							Component.translatable("message.eryndorrp_core.no_permission"),
							true);
					return InteractionResultHolder.fail(itemstack);
				}

				// The list holds recipe ids and may end up empty; the open message is still sent
				// in that case.
				List<Integer> allowedRecipes = new ArrayList<>();
				for (CraftMedicalItemMessage.Recipe recipe : CraftMedicalItemMessage.RECIPES) {
					ResourceLocation loc = BuiltInRegistries.ITEM
							.getKey(recipe.output());
					// The node is built from the output's registry path only; an output registered
					// as example:salve needs medicinaltable.craft.salve, and because the namespace
					// is dropped, outputs with the same path share one node.
					String permNode = "medicinaltable.craft." + loc.getPath();
					if (CommandPermissionProcedure.hasPermission(serverPlayer,
							permNode)) {
						allowedRecipes.add(recipe.id());
					}
				}

				// Ask the client to open the crafting screen with the allowed recipes
				PacketDistributor.sendToPlayer(serverPlayer,
						new OpenMedicinalCraftingMessage(serverPlayer.blockPosition(), allowedRecipes, true));
			}
		}

		// This return is reached on both sides unless the open permission was refused; the client
		// itself never runs the permission checks.
		return InteractionResultHolder.sidedSuccess(itemstack, world.isClientSide());
	}
}
