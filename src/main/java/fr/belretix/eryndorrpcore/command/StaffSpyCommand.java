/*
 * Registers a toggle command for staff spying under three names, staffspy, ss and spy, each gated
 * by the same permission node and each running one shared action. The action flips the calling
 * player's state through StaffSpyManager.toggleStaffSpy and reports the resulting state in chat.
 * Sources that are not players, such as the console, get an error message instead.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;
import fr.belretix.eryndorrpcore.system.StaffSpyManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Command for staff spy functionality
 */
@EventBusSubscriber
public final class StaffSpyCommand {
    /**
     * All three command names check this node, and REQUIRED_OP_LEVEL is registered alongside it.
     */
    public static final String PERMISSION = "eryndorrp.staffspy";
    public static final int REQUIRED_OP_LEVEL = 2;

    private StaffSpyCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // This lambda is built once and passed to all three registrations, so the aliases behave
        // identically.
        Command<CommandSourceStack> spyAction = context -> {
            CommandSourceStack source = context.getSource();
            Entity sourceEntity = source.getEntity();

            if (sourceEntity instanceof ServerPlayer player) {
                // The return value is taken as the state after toggling: true shows a green bold
                // activé, false a red bold désactivé.
                boolean staffSpyEnabled = StaffSpyManager.toggleStaffSpy(player);

                MutableComponent msg = Component.literal("[STAFFSPY] ").withStyle(ChatFormatting.DARK_RED)
                        .append(Component.literal("Espionnage ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(staffSpyEnabled ? "activé" : "désactivé")
                                .withStyle(staffSpyEnabled ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD))
                        .append(Component.literal(".").withStyle(ChatFormatting.GRAY));

                player.sendSystemMessage(msg);
                return 1;
            }

            // Reached when the source has no entity or a non-player one, and it returns 0 instead
            // of the 1 a player gets.
            source.sendFailure(Component.literal("✖ ").withStyle(ChatFormatting.RED)
                    .append(Component.literal("Erreur : ").withStyle(ChatFormatting.RED, ChatFormatting.BOLD))
                    .append(Component.literal("Cette commande ne peut être exécutée que par un joueur.").withStyle(ChatFormatting.GRAY)));
            return 0;
        };

        // Main command registration
        dispatcher.register(Commands.literal("staffspy")
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))
                .executes(spyAction));

        // Alias commands
        dispatcher.register(Commands.literal("ss")
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))
                .executes(spyAction));

        // Each alias is its own literal with its own requires check, so changing the permission or
        // the action means editing every registration.
        dispatcher.register(Commands.literal("spy")
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))
                .executes(spyAction));
    }
}
