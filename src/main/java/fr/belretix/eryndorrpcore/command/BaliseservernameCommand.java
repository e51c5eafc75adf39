/*
 * Registers a command that shows or sets the server-wide balise name kept by
 * BaliseGlobalNameService. With no argument it prints the current name. With a message it stores
 * the text and prints the value that setDisplayName returns. Both paths first check the
 * "baliseManage" permission and return 0 without acting if it fails.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.belretix.eryndorrpcore.idcard.BaliseGlobalNameService;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public class BaliseservernameCommand {
   private BaliseservernameCommand() {
   }

   @SubscribeEvent
   public static void registerCommand(RegisterCommandsEvent event) {
      // The message argument takes the rest of the input, so a name may contain spaces.
      event.getDispatcher().register(Commands.literal("baliseservername")
            .executes(BaliseservernameCommand::showCurrent)
         .then(Commands.argument("name", MessageArgument.message()).executes(BaliseservernameCommand::setName)));
   }

   private static int showCurrent(CommandContext<CommandSourceStack> arguments) {
      if (!CommandPermissionProcedure.requirePermission(arguments, "baliseManage", 2)) {
         return 0;
      } else {
         String current = BaliseGlobalNameService.getDisplayName(arguments.getSource().getServer());
         arguments.getSource().sendSystemMessage(Component.literal("Nom global Balise actuel: " + current));
         return 1;
      }
   }

   private static int setName(CommandContext<CommandSourceStack> arguments) {
      if (!CommandPermissionProcedure.requirePermission(arguments, "baliseManage", 2)) {
         return 0;
      } else {
         String value = readMessage(arguments, "name");
         String updated = BaliseGlobalNameService.setDisplayName(arguments.getSource().getServer(), value);
         // Echoes the value returned by the service rather than the typed text, so the source sees
         // the service's result.
         arguments.getSource().sendSystemMessage(Component.literal("Nom global Balise defini sur: " + updated));
         return 1;
      }
   }

   private static String readMessage(CommandContext<CommandSourceStack> arguments, String paramName) {
      try {
         return MessageArgument.getMessage(arguments, paramName).getString();
      } catch (CommandSyntaxException exception) {
         // A syntax error while resolving the message yields an empty string, which setName still
         // passes to setDisplayName.
         return "";
      }
   }
}
