/*
 * Turns a right-click with a padlock into a new lock on a door, trapdoor, chest or barrel. On the
 * server, useOn requires sneaking and an unlocked target, and resolves the block to LockManager's
 * canonical position. It stores a fresh UUID lock id there, applies any door name LockManager had
 * pending for that spot, and gives the player two identical keys whose custom data carry the lock
 * id. Doors and trapdoors then ask the client for a name through DoorNamePromptRequestMessage.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.network.doorname.DoorNamePromptRequestMessage;
import fr.belretix.eryndorrpcore.system.LockManager;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * PadlockItem
 * 
 * Permet de verrouiller des portes, trappes, coffres et tonneaux.
 * Le joueur recoit deux cles liees au verrou cree.
 */
public class PadlockItem extends Item {

	public PadlockItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Player player = context.getPlayer();
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		ItemStack stack = context.getItemInHand();

		// The client reports success at once; all lock state is decided on the server.
		if (level.isClientSide())
			return InteractionResult.SUCCESS;

		if (player != null) {
			BlockState state = level.getBlockState(pos);
			// Blocks are matched by class, so any subclass of these four block types also counts
			// as lockable.
			boolean isLockable = state.getBlock() instanceof DoorBlock
					|| state.getBlock() instanceof TrapDoorBlock
					|| state.getBlock() instanceof ChestBlock
					|| state.getBlock() instanceof BarrelBlock;

			// Position canonique utilisee pour le verrou
			BlockPos checkPos = LockManager.getCanonicalPos(level, pos);

			// A non-lockable block returns PASS so normal interaction goes on; the error only
			// appears while sneaking, so ordinary clicks on other blocks stay silent.
			if (!isLockable) {
				if (player.isShiftKeyDown()) {
					player.displayClientMessage(
							Component
									.literal("§cVous ne pouvez verrouiller que les portes, trappes, coffres et tonneaux."),
							true);
				}
				return InteractionResult.PASS;
			}

			// Shift obligatoire pour verrouiller
			if (!player.isShiftKeyDown()) {
				player.displayClientMessage(
						Component.literal("§eAccroupissez-vous (Shift) et faites un clic droit pour verrouiller ce bloc."),
						true);
				return InteractionResult.PASS;
			}

			// The check uses checkPos, the same position the lock is written to below, so a second
			// padlock on a locked target fails and is not consumed.
			if (LockManager.isLocked(level, checkPos)) {
				player.displayClientMessage(
						Component.literal("§cCe bloc est déjà verrouillé."),
						true);
				return InteractionResult.FAIL;
			}

			// Créer le verrou
			String newLockId = UUID.randomUUID().toString();
			// The random UUID string is the only link between the block and its keys; the same id
			// goes into the LockId tag of both keys.
			LockManager.lockBlock(level, checkPos, newLockId);

			// A name stored earlier for this position is consumed and attached to the new lock id;
			// a null or blank name is ignored and the lock stays unnamed.
			String pendingDoorName = LockManager.consumePendingDoorName(level, checkPos);
			if (pendingDoorName != null && !pendingDoorName.isBlank()) {
				LockManager.setDoorName(newLockId, pendingDoorName, level.getServer());
			}

			// The key name is computed after the optional name is set, so it reflects the pending
			// name when one existed.
			String keyDisplayName = LockManager.formatKeyDisplayName(LockManager.getDoorName(newLockId));

			// Retirer le cadenas
			if (!player.isCreative()) {
				stack.shrink(1);
			}

			// Clé portant l'identifiant du verrou, puis copiée
			ItemStack keyStack = new ItemStack(EryndorrpCoreModItems.KEY.get());
			CompoundTag tag = new CompoundTag();
			tag.putString("LockId", newLockId);
			keyStack.set(DataComponents.CUSTOM_DATA,
					CustomData.of(tag));
			keyStack.set(DataComponents.CUSTOM_NAME,
					Component.literal(keyDisplayName).withStyle(style -> style
							.withColor(ChatFormatting.GRAY).withItalic(false)));

			// Clé 1 (originale)
			ItemStack copiedKey = keyStack.copy();
			// The copy is taken before the first add because Inventory.add can shrink the stack it
			// is given while storing it, and copying afterwards could give an empty second key.
			// When add returns false, the stack is dropped at the player instead.
			if (!player.getInventory().add(keyStack)) {
				player.drop(keyStack, false);
			}

			// Clé 2 (copie)
			if (!player.getInventory().add(copiedKey)) {
				player.drop(copiedKey, false);
			}

			// Demander un nom pour les portes/trappes
			if ((state.getBlock() instanceof DoorBlock || state.getBlock() instanceof TrapDoorBlock)
					&& player instanceof ServerPlayer serverPlayer) {
				// Only doors and trapdoors get the naming prompt. It carries checkPos so the reply
				// refers to the lock's stored position.
				PacketDistributor.sendToPlayer(serverPlayer, new DoorNamePromptRequestMessage(checkPos));
			}

			player.displayClientMessage(Component.literal("§aBloc verrouillé ! Vous avez reçu 2 clés : " + keyDisplayName),
					true);
			return InteractionResult.SUCCESS;
		}

		// With no player in the context, nothing is locked and the padlock is not used, yet
		// SUCCESS is still returned.
		return InteractionResult.SUCCESS;
	}
}
