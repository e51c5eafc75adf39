/*
 * Stores keys as a list of saved key stacks under StoredKeys in the pouch's custom data, up to 54
 * entries. On the server, a plain use moves key stacks from the player's inventory into that list.
 * A sneaking use opens KeyPouchMenu on the pouch stack and sends that stack to the client through
 * the item stream codec. A use while looking at a door or trapdoor passes, so the door interaction
 * goes ahead. heldPouchHasKey lets other code check whether a pouch in either hand or in custom
 * slot 0 holds a key whose LockId matches.
 */
package fr.belretix.eryndorrpcore.item;

import fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.menu.KeyPouchMenu;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.phys.BlockHitResult;

public class KeyPouchItem extends Item {
    private static final String STORED_KEYS_TAG = "StoredKeys";

    public KeyPouchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack pouchStack = player.getItemInHand(hand);

        // Checked on both sides, before anything else, so a pouch in hand never blocks opening
        // doors.
        if (isTargetingDoor(player, level)) {
            return InteractionResultHolder.pass(pouchStack);
        }

        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            if (player.isShiftKeyDown()) {
                serverPlayer.openMenu(
                        new SimpleMenuProvider(
                                (containerId, playerInventory, menuPlayer) -> new KeyPouchMenu(
                                        containerId,
                                        playerInventory,
                                        pouchStack
                                ),
                                Component.literal("Poche à Clefs")
                        ),
                        (Consumer<RegistryFriendlyByteBuf>) buffer ->
                                ItemStack.STREAM_CODEC.encode(buffer, pouchStack)
                );
            } else {
                collectKeys(serverPlayer, pouchStack);
            }
        }

        // Consumes on both sides whenever no door is targeted.
        return InteractionResultHolder.consume(pouchStack);
    }

    private static boolean isTargetingDoor(Player player, Level level) {
        // Ray-traces up to 5 blocks from the eye and ignores fluids. Only a block hit is checked.
        if (player.pick(5.0D, 0.0F, false) instanceof BlockHitResult blockHitResult) {
            Block block = level.getBlockState(blockHitResult.getBlockPos()).getBlock();
            return block instanceof DoorBlock || block instanceof TrapDoorBlock;
        }

        return false;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Counts stored entries, not keys. A stored stack of several keys counts as one.
        int storedKeys = getStoredKeys(stack).size();
        tooltip.add(Component.literal("§7Contenu: " + storedKeys + "/54 clefs"));
        tooltip.add(Component.literal("§8Clic droit: ranger les clefs"));
        tooltip.add(Component.literal("§8Shift + clic droit: ouvrir la poche"));
    }

    /**
     * Checks both hands first, then custom slot 0. The first pouch that holds a matching key
     * returns true.
     */
    public static boolean heldPouchHasKey(Player player, String lockId) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stackInHand = player.getItemInHand(hand);
            if (stackInHand.is(EryndorrpCoreModItems.KEY_POUCH.get()) && pouchHasKey(player, stackInHand, lockId)) {
                return true;
            }
        }

        if (player != null) {
            ItemStack customSlotStack = EryndorCustomSlots.getStack(player, 0);
            if (customSlotStack.is(EryndorrpCoreModItems.KEY_POUCH.get()) && pouchHasKey(player, customSlotStack, lockId)) {
                return true;
            }
        }

        return false;
    }

    private static boolean pouchHasKey(Player player, ItemStack pouchStack, String lockId) {
        ListTag storedKeys = getStoredKeys(pouchStack);

        for (int i = 0; i < storedKeys.size(); i++) {
            // Each entry is rebuilt as a stack. Entries that are not key items are skipped, and
            // LockId must equal lockId exactly.
            ItemStack storedKey = ItemStack.parseOptional(player.registryAccess(), storedKeys.getCompound(i));
            if (storedKey.is(EryndorrpCoreModItems.KEY.get())) {
                CustomData customData = storedKey.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                CompoundTag tag = customData.copyTag();
                if (tag.contains("LockId") && lockId.equals(tag.getString("LockId"))) {
                    return true;
                }
            }
        }

        return false;
    }

    private static ListTag getStoredKeys(ItemStack pouchStack) {
        CustomData customData = pouchStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // Returns a separate list, empty when the key is missing or is not a list of compounds
        // (types 9 and 10). Callers can change it and then pass it to saveStoredKeys.
        return !tag.contains(STORED_KEYS_TAG, 9) ? new ListTag() : tag.getList(STORED_KEYS_TAG, 10).copy();
    }

    private static void saveStoredKeys(ItemStack pouchStack, ListTag storedKeys) {
        CustomData customData = pouchStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // An empty list removes the key instead of storing an empty list. Other custom-data keys
        // are kept.
        if (storedKeys.isEmpty()) {
            tag.remove(STORED_KEYS_TAG);
        } else {
            tag.put(STORED_KEYS_TAG, storedKeys);
        }
        pouchStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Scans every slot the player inventory exposes, in slot order. Each key stack is saved whole
     * with its count and its slot is cleared.
     */
    private static void collectKeys(ServerPlayer player, ItemStack pouchStack) {
        ListTag storedKeys = getStoredKeys(pouchStack);
        // A full pouch stops here with a message and the inventory is left untouched.
        if (storedKeys.size() >= 54) {
            player.displayClientMessage(Component.literal("§eLa poche a clefs est pleine."), true);
            return;
        }

        int movedKeys = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(EryndorrpCoreModItems.KEY.get())) {
                // The cap is checked again for each stack. For example, with 52 stored and three
                // key stacks in the inventory, two are moved and the third stays.
                if (storedKeys.size() >= 54) {
                    break;
                }
                storedKeys.add(stack.save(player.registryAccess(), new CompoundTag()));
                player.getInventory().setItem(i, ItemStack.EMPTY);
                movedKeys++;
            }
        }

        // The pouch is only rewritten when something moved. The message reports how many stacks
        // moved.
        if (movedKeys > 0) {
            saveStoredKeys(pouchStack, storedKeys);
            player.displayClientMessage(Component.literal("§a" + movedKeys + " clef(s) rangée(s) dans la poche."), true);
        } else {
            player.displayClientMessage(Component.literal("§7Aucune clef à ranger."), true);
        }
    }
}
