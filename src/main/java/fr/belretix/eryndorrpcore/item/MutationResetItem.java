/*
 * Gives an instant-use item that wipes a player's mutations on the server. It loads the player's
 * mutation manager and refuses with a yellow action-bar note when the list is empty. Otherwise it
 * clears, saves and syncs the balise display, then reapplies modifiers so the attribute bonuses
 * disappear. The item is used up only on success and never in creative.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.mutation.CharonXMutationEvents;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Consumable that removes every mutation of the player, refusing when there is none.
 */
public class MutationResetItem extends Item {

    public MutationResetItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // On the client the player is not a ServerPlayer, so this only reports success and leaves
        // all the work to the server.
        if (player instanceof ServerPlayer serverPlayer) {
            CharonXMutationManager mutationManager = CharonXMutationEvents.getMutationManager(serverPlayer);

            if (mutationManager.getMutations().isEmpty()) {
                serverPlayer.displayClientMessage(
                    Component.translatableWithFallback("message.eryndorrp_core.mutation_reset_none", "Vous n'avez aucune mutation à réinitialiser.")
                        .withStyle(ChatFormatting.YELLOW), true);
                // The stack is returned before any shrink, so a refused use keeps the item.
                return InteractionResultHolder.fail(stack);
            }

            // Saved and shown on the balise first, like the unlock item; the modifier pass then
            // sees level 0 everywhere and removes the attribute bonuses.
            mutationManager.clearMutations();
            CharonXMutationEvents.saveMutationManager(serverPlayer, mutationManager);
            MutationUnlockItem.syncBaliseMutationDisplay(serverPlayer, mutationManager);

            mutationManager.applyMutationModifiers(serverPlayer);

            if (!serverPlayer.getAbilities().instabuild) {
                stack.shrink(1);
            }

            serverPlayer.displayClientMessage(
                Component.translatableWithFallback("message.eryndorrp_core.mutation_reset", "Toutes vos mutations ont été réinitialisées.")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);

            // The server path reports consume, and the stack passed back already holds one fewer
            // item outside creative.
            return InteractionResultHolder.consume(stack);
        }

        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The mod's line is added before the parent's tooltip lines, so it appears first.
        tooltipComponents.add(Component.translatableWithFallback("tooltip.eryndorrp_core.mutation_reset", "Retire toutes vos mutations.")
            .withStyle(ChatFormatting.DARK_PURPLE));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
