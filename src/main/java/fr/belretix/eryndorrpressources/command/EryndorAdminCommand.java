/*
 * Registers operator-only commands that all open the administration hub for the player who runs
 * them. The /eryndor root and its admin, admin gui and gui branches, plus /admin and /admin gui,
 * all go to one handler. That handler checks that the sender is a server player before passing
 * control to the hub handler.
 */
package fr.belretix.eryndorrpressources.command;

import com.mojang.brigadier.CommandDispatcher;

import fr.belretix.eryndorrpressources.admin.AdminHubServerHandler;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The annotation registers the static subscriber below on the event bus, so command registration
 * needs no manual call.
 */
@EventBusSubscriber
public class EryndorAdminCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Each requires check sits on a root literal, so every branch under that root inherits the
     * level-2 permission gate.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Commande racine /eryndor
        dispatcher.register(Commands.literal("eryndor")
                .requires(source -> source.hasPermission(2)) // Opérateur niveau 2
                .executes(context -> executeOpenHub(context.getSource()))
                
                // Sous-commande alias /eryndor admin
                .then(Commands.literal("admin")
                        .executes(context -> executeOpenHub(context.getSource()))
                        // Sous-sous-commande alias /eryndor admin gui
                        .then(Commands.literal("gui")
                                .executes(context -> executeOpenHub(context.getSource())))
                )
                
                // Sous-commande directe /eryndor gui
                .then(Commands.literal("gui")
                        .executes(context -> executeOpenHub(context.getSource())))
        );

        // Commande directe alias /admin
        dispatcher.register(Commands.literal("admin")
                .requires(source -> source.hasPermission(2))
                .executes(context -> executeOpenHub(context.getSource()))
                
                // Sous-commande /admin gui
                .then(Commands.literal("gui")
                        .executes(context -> executeOpenHub(context.getSource())))
        );
    }

    /**
     * Returns 1 when the hub opens and 0 when the source is not a player, such as the server
     * console or a non-player entity. The false flag keeps the success message from being
     * broadcast to other operators.
     */
    private static int executeOpenHub(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            AdminHubServerHandler.openHub(player);
            source.sendSuccess(() -> Component.literal("§7[Eryndor] §aOuverture du Centre de Contrôle d'Administration..."), false);
            return 1;
        } else {
            source.sendFailure(Component.literal("§cSeul un joueur peut ouvrir l'interface d'administration."));
            return 0;
        }
    }
}
