package fr.belretix.eryndorrpressources.item;

import fr.belretix.eryndorrpressources.block.entity.CrucibleBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Éditeur de recettes du creuset (opérateurs uniquement).
 * <ul>
 * <li>Clic droit en l'air : ouvre l'éditeur des recettes de forge.</li>
 * <li>Clic droit sur une forge ou un creuset : ouvre l'éditeur avec l'onglet du bloc (catégorie et
 * chaleur du bloc visé).</li>
 * </ul>
 * The screen is looked up by class name on the client only, so this class loads on a dedicated
 * server without client code.
 */
public class CrucibleEditorItem extends Item {

    /**
     * This is a string, not a class literal, so a server never loads the client screen. Renaming
     * or moving the screen breaks opening without any error, because failures are swallowed.
     */
    private static final String SCREEN_CLASS = "fr.belretix.eryndorrpressources.client.gui.CrucibleEditorScreen";

    public CrucibleEditorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag flag) {
        components.add(Component.translatableWithFallback("item.eryndorrp_ressources.crucible_editor.desc",
                "Outil d'administration : édite les recettes de la forge.")
                .withStyle(ChatFormatting.GOLD));
        components.add(Component.translatableWithFallback("item.eryndorrp_ressources.crucible_editor.hint",
                "Clic droit sur une forge pour régler sa catégorie et sa chaleur.")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Same rule as the editor's messages on the server (AddRecipeMessage, DeleteRecipeMessage,
     * SetBlockCategoryMessage...): operators of level 2 or more. Checked on both sides, so the
     * client shows the refusal without waiting for the server.
     */
    private static boolean checkPermission(Player player) {
        // Level 2 matches the server checks on the editor messages. Lowering it here alone only
        // opens a screen whose edits the server still refuses.
        if (player.hasPermissions(2)) {
            return true;
        }
        // true puts the refusal on the action bar instead of the chat.
        player.displayClientMessage(Component.literal("§c❌ Permission administrateur requise."), true);
        return false;
    }

    /**
     * Runs before the clicked block's own interaction, so a forge clicked with the editor opens
     * the editor instead of the forge screen. Other blocks fall through to the normal use.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // A null player, meaning a use not made by a player, also passes to the block's normal
        // interaction.
        if (player == null || !(blockEntity instanceof CrucibleBlockEntity crucible)) {
            return InteractionResult.PASS;
        }

        if (!checkPermission(player)) {
            // FAIL rather than PASS, so a refused player does not fall through to the forge's own
            // screen.
            return InteractionResult.FAIL;
        }

        // The client reads the category and heat from its synced copy of the block entity.
        if (level.isClientSide()) {
            openScreen(pos, crucible.getCategory(), crucible.getHeat());
        }
        // The client gets SUCCESS (arm swing) and the server gets CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!checkPermission(player)) {
            return InteractionResultHolder.fail(stack);
        }

        if (level.isClientSide()) {
            // A null position opens the editor with no block tab. The empty category and heat 0
            // only fill the signature.
            openScreen(null, "", 0);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * Calls CrucibleEditorScreen.open(BlockPos, String, int) by reflection; a null position opens
     * the editor without the block tab. Any failure leaves the game as it was.
     */
    private static void openScreen(BlockPos pos, String category, int heat) {
        try {
            Class<?> screenClass = Class.forName(SCREEN_CLASS);
            // The method is static, so invoke takes null as the receiver. The parameter types must
            // match the screen exactly, or getMethod throws and nothing opens.
            screenClass.getMethod("open", BlockPos.class, String.class, int.class).invoke(null, pos, category, heat);
        } catch (Throwable ignored) {}
    }
}
