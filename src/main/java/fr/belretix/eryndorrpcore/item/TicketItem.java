/*
 * Ticket item that a player binds to a roleplay name by sneaking and using it; its tooltip shows
 * that name and optional use counters. Binding happens once, because a ticket already carrying
 * RoleplayName refuses further assignment. On the server, a single ticket is tagged in place. From
 * a larger stack, one copy is split off, tagged and handed to the player. The name comes from
 * getPlayerRoleplayName, which searches hotbar slot 8, then owned balises in the inventory, then
 * the active character profile.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.profile.CharacterProfile;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class TicketItem extends Item {

    public TicketItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Only a sneaking use assigns a name; a normal use keeps the default Item behaviour.
        if (player.isShiftKeyDown()) {

            // copyTag gives a working copy, so edits take effect only once written back with
            // stack.set.
            CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();

            // Checked on both sides, so the client also returns fail; only the server sends the
            // message.
            if (tag.contains("RoleplayName")) {
                if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket.already_assigned"), true);
                }
                return InteractionResultHolder.fail(stack);
            }

            if (!world.isClientSide()) {

                String roleplayName = getPlayerRoleplayName(player);

                // A lone ticket is tagged in place; a larger stack is split below instead.
                if (stack.getCount() == 1) {
                    tag.putString("RoleplayName", roleplayName);
                    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                } else {
                    // Splitting leaves the rest of the stack unassigned, so the tickets do not all
                    // get this name. The new ticket copies every other tag, such as use counters.
                    ItemStack assignedTicket = new ItemStack(stack.getItem(), 1);
                    CompoundTag newTag = tag.copy();
                    newTag.putString("RoleplayName", roleplayName);

                    assignedTicket.set(DataComponents.CUSTOM_DATA, CustomData.of(newTag));

                    stack.shrink(1);

                    // If the inventory is full, the tagged ticket is dropped at the player rather
                    // than lost.
                    if (!player.getInventory().add(assignedTicket)) {
                        player.drop(assignedTicket, false);
                    }
                }


                if (player instanceof ServerPlayer serverPlayer) {
                    // Marks the inventory changed and resends the open container's full state, so
                    // the client sees the new tag and count at once.
                    serverPlayer.getInventory().setChanged();
                    serverPlayer.containerMenu.broadcastFullState();


                    serverPlayer.displayClientMessage(Component.translatable("message.eryndorrp_core.ticket.assigned", roleplayName), true);
                }
            }

            // Reports success on both sides; sidedSuccess picks the client or server form of the
            // result.
            return InteractionResultHolder.sidedSuccess(stack, world.isClientSide());
        }

        return super.use(world, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);

        // The lore line's key is the item's description id with ".lore" appended.
        tooltip.add(Component.translatable(this.getDescriptionId() + ".lore").withStyle(ChatFormatting.GRAY));

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (tag.contains("RoleplayName")) {
            String rpName = tag.getString("RoleplayName");

            tooltip.add(Component.translatable("tooltip.eryndorrp_core.ticket.assigned", rpName).withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.translatable("tooltip.eryndorrp_core.ticket.unassigned").withStyle(ChatFormatting.GRAY));
        }

        // Counters appear only when MaxUtilisation exists. A missing RemainingUtilisation reads as
        // 0, so such a ticket shows as expired.
        if (tag.contains("MaxUtilisation")) {
            int max = tag.getInt("MaxUtilisation");
            int remaining = tag.getInt("RemainingUtilisation");

            if (remaining == 0) {
                tooltip.add(Component.translatable("tooltip.eryndorrp_core.ticket.expired", remaining, max).withStyle(ChatFormatting.RED));
            } else {
                tooltip.add(Component.translatable("tooltip.eryndorrp_core.ticket.uses", remaining, max).withStyle(ChatFormatting.GRAY));
            }
        }
    }


    /**
     * Returns a trimmed, non-blank name from the first source that has one, else the player's
     * plain name.
     */
    private String getPlayerRoleplayName(Player player) {

        // Slot 8 is checked first, and a balise there counts without any OwnerUUID check.
        ItemStack baliseStack = player.getInventory().getItem(8);
        if (baliseStack.getItem() == EryndorrpCoreModItems.BALISE.get()) {

            CustomData customData = baliseStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();

            if (tag.contains("RoleplayName")) {
                String rpName = tag.getString("RoleplayName");

                if (rpName != null && !rpName.trim().isEmpty()) return rpName.trim();
            }
        }


        // Other balises count only when their OwnerUUID matches this player.
        for (ItemStack inventoryStack : player.getInventory().items) {
            if (inventoryStack.getItem() == EryndorrpCoreModItems.BALISE.get()) {
                CustomData customData = inventoryStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                CompoundTag tag = customData.copyTag();

                if (tag.hasUUID("OwnerUUID") && tag.getUUID("OwnerUUID").equals(player.getUUID()) && tag.contains("RoleplayName")) {
                    String rpName = tag.getString("RoleplayName");
                    if (rpName != null && !rpName.trim().isEmpty()) return rpName.trim();
                }
            }
        }


        if (player instanceof ServerPlayer serverPlayer) {
            // The active profile id comes from persistent data; non-server players skip this step.
            UUID activeProfileId = serverPlayer.getPersistentData().hasUUID("eryndorrp:active_profile") 
                    ? serverPlayer.getPersistentData().getUUID("eryndorrp:active_profile") 
                    : null;

            if (activeProfileId != null) {
                List<CharacterProfile> profiles = ProfileService.getPlayerProfiles(serverPlayer);
                for (CharacterProfile profile : profiles) {
                    if (profile.profileId().equals(activeProfileId)) {
                        // Check idCardData first
                        if (profile.idCardData() != null && profile.idCardData().contains("RoleplayName")) {
                            String rpName = profile.idCardData().getString("RoleplayName");
                            if (rpName != null && !rpName.trim().isEmpty()) return rpName.trim();
                        }
                        // Fall back to characterName or roleplayName
                        String charName = profile.characterName();
                        if (charName != null && !charName.trim().isEmpty()) return charName.trim();
                        
                        String rpName = profile.roleplayName();
                        if (rpName != null && !rpName.trim().isEmpty()) return rpName.trim();
                    }
                }
            }
        }

        // Last fallback when no balise or profile gives a non-blank name.
        return player.getName().getString();
    }
}
