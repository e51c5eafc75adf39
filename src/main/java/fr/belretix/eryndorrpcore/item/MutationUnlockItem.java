/*
 * Each instance is bound to one CharonXMutation and grants it when used on the server. A grant is
 * refused if the player already owns it. Otherwise the mutation is added to the player's manager,
 * the manager is saved, owned mutation ids are copied onto display items, effects and modifiers
 * are applied, and one item is consumed unless the player is in creative.
 * syncBaliseMutationDisplay writes the sorted id list into the custom data of every matching item
 * in the main inventory, offhand and custom slots 0–3. Items match by registry namespace and path
 * alone.
 */
package fr.belretix.eryndorrpcore.item;

import fr.sunl1nx.eryndorrp.coreui.api.inventory.EryndorCustomSlots;
import fr.belretix.eryndorrpcore.mutation.CharonXMutation;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationEvents;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationManager;
import fr.belretix.eryndorrpcore.mutation.MutationRarity;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class MutationUnlockItem extends Item {

    public static final String BALISE_MUTATIONS_NBT_KEY = "CharonXMutationsDisplay";
    private final CharonXMutation mutation;

    public MutationUnlockItem(CharonXMutation mutation, Properties properties) {
        super(properties);
        this.mutation = mutation;
    }

    public CharonXMutation getMutation() {
        return mutation;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Only the server changes mutation state. The client falls through to success.
        if (player instanceof ServerPlayer serverPlayer) {
            CharonXMutationManager mutationManager = CharonXMutationEvents.getMutationManager(serverPlayer);

            // An owned mutation gives a warning and a fail result, and the stack is not used up.
            if (mutationManager.hasMutation(mutation)) {
                serverPlayer.displayClientMessage(
                    Component.translatable("message.eryndorrp_core.mutation_already_owned", mutation.getDisplayName())
                        .withStyle(ChatFormatting.YELLOW), true);
                return InteractionResultHolder.fail(stack);
            }

            mutationManager.addMutation(mutation);
            // The manager is saved before the display sync and effects, so the stored state
            // already includes the new mutation.
            CharonXMutationEvents.saveMutationManager(serverPlayer, mutationManager);
            syncBaliseMutationDisplay(serverPlayer, mutationManager);

            mutationManager.applyMutationEffects(serverPlayer);
            mutationManager.applyMutationModifiers(serverPlayer);

            // In creative mode the item is kept.
            if (!serverPlayer.getAbilities().instabuild) {
                stack.shrink(1);
            }

            serverPlayer.displayClientMessage(
                Component.translatable("message.eryndorrp_core.mutation_unlocked", mutation.getDisplayName())
                    .withStyle(ChatFormatting.GREEN), true);

            return InteractionResultHolder.consume(stack);
        }

        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        MutationRarity rarity = mutation.getRarity();
        tooltipComponents.add(Component.literal(rarity.getSymbol() + " " + rarity.getDisplayName())
            .withStyle(rarity.getColor()));
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.mutation_item")
            .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    public static void syncBaliseMutationDisplay(ServerPlayer player, CharonXMutationManager manager) {
        // Ids are sorted so every display item gets the same order, whatever order the manager
        // returns.
        List<String> mutationIds = manager.getMutations().stream()
            .map(CharonXMutation::getId)
            .sorted()
            .collect(Collectors.toList());
        boolean changed = false;

        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            if (stack != null && !stack.isEmpty() && isBaliseItem(stack)) {
                updateBaliseMutationsTag(stack, mutationIds);
                // The stack is updated in place, then a copy is set back into the same slot.
                player.getInventory().setItem(i, stack.copy());
                changed = true;
            }
        }

        for (int i = 0; i < player.getInventory().offhand.size(); i++) {
            ItemStack stack = player.getInventory().offhand.get(i);
            if (stack != null && !stack.isEmpty() && isBaliseItem(stack)) {
                updateBaliseMutationsTag(stack, mutationIds);
                player.getInventory().offhand.set(i, stack.copy());
                changed = true;
            }
        }

        try {
            // Custom slots 0–3 are checked. Any error from the custom-slot API is ignored, so the
            // inventory updates still get broadcast.
            for (int slot = 0; slot < 4; slot++) {
                ItemStack customStack = EryndorCustomSlots.getStack(player, slot);
                if (customStack != null && !customStack.isEmpty() && isBaliseItem(customStack)) {
                    updateBaliseMutationsTag(customStack, mutationIds);
                    EryndorCustomSlots.setStack(player, slot, customStack.copy());
                    changed = true;
                }
            }
        } catch (Throwable ignored) {
        }

        // Changes are broadcast to the client only when at least one item was updated.
        if (changed) {
            player.inventoryMenu.broadcastChanges();
        }
    }

    private static void updateBaliseMutationsTag(ItemStack stack, List<String> mutationIds) {
        if (stack == null || stack.isEmpty() || !isBaliseItem(stack)) return;

        CompoundTag tag = getCustomTagCopy(stack);
        // With no mutations the key is removed instead of writing an empty list.
        if (mutationIds.isEmpty()) {
            tag.remove(BALISE_MUTATIONS_NBT_KEY);
        } else {
            ListTag mutationsList = new ListTag();
            for (String id : mutationIds) {
                mutationsList.add(StringTag.valueOf(id));
            }
            tag.put(BALISE_MUTATIONS_NBT_KEY, mutationsList);
        }
        setCustomTag(stack, tag);
    }

    /**
     * Matches only the paths "balise" and "id_card" under either of the two listed namespaces.
     * Empty stacks and items with no id do not match.
     */
    public static boolean isBaliseItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) return false;

        if (!"eryndorrp_core".equals(itemId.getNamespace()) && !"eryndorrp_charon_x".equals(itemId.getNamespace())) return false;
        String path = itemId.getPath();
        return "balise".equals(path) || "id_card".equals(path);
    }

    private static CompoundTag getCustomTagCopy(ItemStack stack) {
        // Returns a copy, so edits affect the stack only through setCustomTag.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    private static void setCustomTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
