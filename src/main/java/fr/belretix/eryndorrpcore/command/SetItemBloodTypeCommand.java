/*
 * Writes a blood type onto the blood syringe or blood bottle held in the caller's main hand. It is
 * stored two ways: as a BloodType string in the item's custom data, and as a visible lore line.
 * registerCommand registers the permission key and its operator level, then builds
 * /setitembloodtype <type> guarded by that key. execute rejects non-players and wrong items, then
 * writes the data and the lore in that order.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commande pour définir le type de sang d'un objet dans la main (seringues/bouteilles),
 * sauvegardé dans CUSTOM_DATA avec la clé "BloodType".
 */
@EventBusSubscriber
public final class SetItemBloodTypeCommand {

    /**
     * Permission key registered with level 2 and checked by the requires predicate on the command
     * node.
     */
    private static final String PERMISSION = "eryndorrp.setitembloodtype";
    private static final int REQUIRED_OP_LEVEL = 2;

    private SetItemBloodTypeCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // Enregistre la permission avec son niveau requis
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);
        
        event.getDispatcher().register(
                Commands.literal("setitembloodtype")
                        .requires(cs -> CommandPermissionProcedure.hasPermission(cs, PERMISSION))
                        .then(Commands.argument("type", StringArgumentType.word())
                                .executes(SetItemBloodTypeCommand::execute)
                        )
        );
    }

    /**
     * The type is one Brigadier word and is stored as given, without any check against a list of
     * valid types. For example, /setitembloodtype AB+ stores AB+ and shows the lore line Groupe
     * sanguin: AB+.
     */
    private static int execute(CommandContext<CommandSourceStack> context) {
        String type = StringArgumentType.getString(context, "type");
        ServerPlayer player = context.getSource().getPlayer();
        
        if (player == null) {
            context.getSource().sendFailure(Component.literal("You must be a player to use this command."));
            return 1;
        }

        // Only the main hand is examined, so an empty main hand, or a matching item held only in
        // the off hand, fails the check below and returns 0.
        ItemStack mainHand = player.getItemInHand(InteractionHand.MAIN_HAND);

        // Vérifie que l'objet est une seringue ou une bouteille
        if (mainHand.getItem() != EryndorrpCoreModItems.BLOOD_SYRINGE.get() && mainHand.getItem() != EryndorrpCoreModItems.BLOOD_BOTTLE.get()) {
            context.getSource().sendFailure(Component.literal("§cVous devez tenir une Seringue de Sang ou une Bouteille de Sang dans votre main principale !"));
            return 0;
        }

        // Stocke le type de sang dans DataComponents.CUSTOM_DATA
        CustomData.update(DataComponents.CUSTOM_DATA, mainHand, tag -> {
            // CustomData.update edits a copy of the existing tag and writes it back, so other
            // custom-data keys on the stack are kept while an earlier BloodType is overwritten.
            tag.putString("BloodType", type);
        });

        // Ajoute le type de sang aussi dans la description (lore) de l'item
        List<Component> lore = List.of(Component.literal("§cGroupe sanguin: " + type));
        // Setting LORE replaces the whole lore component, so any earlier lore lines on the item
        // are dropped and only the blood type line remains.
        mainHand.set(DataComponents.LORE, new ItemLore(lore));

        context.getSource().sendSystemMessage(Component.literal("§aType de sang défini sur " + type + " pour cet objet !"));
        return 1;
    }
}
