/*
 * Defines an item bound to one mutation that raises that mutation by one level for a player who
 * already has it. On the server, use() reads the player's manager from CharonXMutationEvents and
 * refuses if the mutation is absent or already at CharonXMutation.MAX_LEVEL. Otherwise it
 * upgrades, saves, reapplies effects and modifiers, refreshes the balise display through
 * MutationUnlockItem, and consumes one item. The tooltip shows the mutation's rarity and a
 * description for each level from 1 to MAX_LEVEL.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.mutation.CharonXMutation;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationEvents;
import fr.belretix.eryndorrpcore.mutation.CharonXMutationManager;
import fr.belretix.eryndorrpcore.mutation.MutationRarity;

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
 * MutationUpgradeItem
 * 
 * Items qui permettent aux joueurs de monter au niveau suivant une mutation qu'ils possedent deja.
 * Le joueur doit deja posseder la mutation pour pouvoir les utiliser.
 */
public class MutationUpgradeItem extends Item {

    /**
     * The mutation this item upgrades is fixed at construction, so upgrading different mutations
     * takes separate item instances.
     */
    private final CharonXMutation mutation;

    /**
     * Constructeur standard avec mutation et proprietes
     */
    public MutationUpgradeItem(CharonXMutation mutation, Properties properties) {
        super(properties);
        this.mutation = mutation;
    }

    public CharonXMutation getMutation() {
        return mutation;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        
        // Only a server-side player is handled; on the client this test fails and the method falls
        // through to success without touching any manager.
        if (player instanceof ServerPlayer serverPlayer) {
            CharonXMutationManager manager = CharonXMutationEvents.getMutationManager(serverPlayer);
            // Verifier si le joueur a DEJA la mutation
            if (!manager.hasMutation(mutation)) {
                serverPlayer.displayClientMessage(
                    Component.translatable("message.eryndorrp_core.upgrade_no_base")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(itemStack);
            }
            int currentLevel = manager.getMutationLevel(mutation);
            // The >= guard refuses a mutation at MAX_LEVEL or above and keeps the stack; if
            // MAX_LEVEL were 3, for example, levels 1 and 2 could be raised but level 3 could not.
            if (currentLevel >= CharonXMutation.MAX_LEVEL) {
                serverPlayer.displayClientMessage(
                    Component.translatable("message.eryndorrp_core.upgrade_max_level")
                        .withStyle(ChatFormatting.YELLOW), true);
                return InteractionResultHolder.fail(itemStack);
            }
            // Monter la mutation d'un niveau et sauvegarder
            manager.upgradeMutation(mutation);
            // The new level is persisted straight after the upgrade, and the same manager object
            // is then reused for reapplying effects and syncing the display.
            CharonXMutationEvents.saveMutationManager(serverPlayer, manager);
            // Reappliquer les effets apres avoir change le niveau
            manager.applyMutationEffects(serverPlayer);
            manager.applyMutationModifiers(serverPlayer);
            // Mettre a jour l'affichage de la balise
            MutationUnlockItem.syncBaliseMutationDisplay(serverPlayer, manager);
            // Consommer l'item sauf en creatif
            if (!serverPlayer.getAbilities().instabuild) {
                itemStack.shrink(1);
            }
            // The level is read again after upgradeMutation instead of being computed as
            // currentLevel + 1, so the message shows the value the manager actually holds.
            int newLevel = manager.getMutationLevel(mutation);
            serverPlayer.displayClientMessage(
                Component.translatable("message.eryndorrp_core.mutation_upgraded", 
                    mutation.getDisplayName(), newLevel)
                    .withStyle(ChatFormatting.AQUA), true);

            return InteractionResultHolder.consume(itemStack);
        }

        // On the client, success is returned without any check, so the client does not yet know
        // whether the server will accept or refuse the upgrade.
        return InteractionResultHolder.success(itemStack);
    }

    /**
     * Affiche la rarete et la description de chaque niveau dans la tooltip de l'item
     */
    @Override
    public void appendHoverText(ItemStack itemStack, net.minecraft.world.item.Item.TooltipContext context, 
                               List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        MutationRarity rarity = mutation.getRarity();
        tooltipComponents.add(Component.literal(rarity.getSymbol() + " " + rarity.getDisplayName())
            .withStyle(rarity.getColor()));
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.upgrade_item")
            .withStyle(ChatFormatting.GOLD));
        // Levels are 1-based here: the loop asks getLevelDescription for 1 through MAX_LEVEL
        // inclusive and adds one indented, numbered line per level.
        for (int i = 1; i <= CharonXMutation.MAX_LEVEL; i++) {
            tooltipComponents.add(Component.literal("  " + i + ". " + mutation.getLevelDescription(i))
                .withStyle(ChatFormatting.DARK_GRAY));
        }
        // The parent's tooltip lines are appended after the custom ones.
        super.appendHoverText(itemStack, context, tooltipComponents, tooltipFlag);
    }
}
