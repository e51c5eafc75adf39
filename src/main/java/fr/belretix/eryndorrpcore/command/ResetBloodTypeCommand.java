/*
 * Registers /resetbloodtype, which clears the blood type of a player's active profile through
 * ProfileService, either for the calling player or for a named one. Access goes through a
 * dedicated permission node, registered together with op level 2 each time commands are
 * registered. Every path returns SINGLE_SUCCESS (1), including failures, so the outcome is
 * reported only through the messages sent to the source.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class ResetBloodTypeCommand {
    // Permission dédiée
    private static final String PERMISSION = "eryndorrp.resetbloodtype";
    /**
     * The same op level is passed both when the node is registered and to the explicit check in
     * executeOther.
     */
    private static final int REQUIRED_OP_LEVEL = 2;

    private ResetBloodTypeCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // S'assure que la permission est enregistrée
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);

        // The requires check applies to the whole literal, so sources without the node can use
        // neither the self nor the targeted form.
        event.getDispatcher().register(
                Commands.literal("resetbloodtype")
                        .requires(cs -> CommandPermissionProcedure.hasPermission(cs, PERMISSION))
                        .executes(ResetBloodTypeCommand::executeSelf)
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ResetBloodTypeCommand::executeOther))
        );
    }

    // Si exécuté par un joueur sans argument : réinitialise pour lui-même
    private static int executeSelf(CommandContext<CommandSourceStack> context) {
        // getPlayer gives null for non-player sources such as the console, which get a failure
        // message instead of a reset.
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("You must be a player to use this command."));
            return Command.SINGLE_SUCCESS;
        }
        // A false result covers both a missing active profile and a failed reset; the message does
        // not tell them apart.
        boolean ok = ProfileService.resetActiveProfileBloodType(player);
        if (ok) {
            context.getSource().sendSystemMessage(Component.literal("Blood type reset for your active profile."));
        } else {
            context.getSource().sendFailure(Component.literal("No active profile found or failed to reset."));
        }
        return Command.SINGLE_SUCCESS;
    }

    // Vérifie la permission et applique la réinitialisation vers le joueur cible
    private static int executeOther(CommandContext<CommandSourceStack> context) {
        ServerPlayer target;
        try {
            // The catch covers a selector that resolves to no player.
            target = EntityArgument.getPlayer(context, "player");
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Player not found."));
            return Command.SINGLE_SUCCESS;
        }

        // The permission is checked again after the target is resolved; on failure the method
        // returns before anything is changed.
        if (!CommandPermissionProcedure.requirePermission(context, PERMISSION, REQUIRED_OP_LEVEL)) {
            return Command.SINGLE_SUCCESS;
        }

        boolean ok = ProfileService.resetActiveProfileBloodType(target);
        if (ok) {
            context.getSource().sendSystemMessage(Component.literal("Blood type reset for " + target.getName().getString() + "."));
        } else {
            context.getSource().sendFailure(Component.literal("No active profile found or failed to reset for " + target.getName().getString() + "."));
        }
        return Command.SINGLE_SUCCESS;
    }
}
