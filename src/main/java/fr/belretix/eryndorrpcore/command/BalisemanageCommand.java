/*
 * Registers a command that takes a player and a boolean and grants or removes that player's balise
 * edit right through BaliseEditPermissionService. Once the permission check passes, the right is
 * set, the source is told in chat and the target sees the result on the action bar.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.idcard.BaliseEditPermissionService;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public class BalisemanageCommand {
   private BalisemanageCommand() {
   }

   @SubscribeEvent
   public static void registerCommand(RegisterCommandsEvent event) {
      event.getDispatcher().register(Commands.literal("balisemanage")
         .then(Commands.argument("target", EntityArgument.player())
            .then(
               Commands.argument("autoriser", BoolArgumentType.bool())
                  .executes(arguments -> execute(arguments, EntityArgument.getPlayer(arguments, "target"), BoolArgumentType.getBool(arguments, "autoriser")))
            )
      ));
   }

   private static int execute(CommandContext<CommandSourceStack> arguments, ServerPlayer target, boolean allowEdit) {
      // Returns 0 with no change when the source lacks "baliseManage"; the same key guards the
      // baliseservername command.
      if (!CommandPermissionProcedure.requirePermission(arguments, "baliseManage", 2)) {
         return 0;
      } else {
         BaliseEditPermissionService.setCanEdit(target, allowEdit);
         arguments.getSource()
            .sendSystemMessage(Component.literal("Modification de balise pour " + target.getName().getString() + ": " + (allowEdit ? "autorisee" : "interdite")));
         target.displayClientMessage(Component.literal("Modification de votre balise: " + (allowEdit ? "autorisee" : "interdite")), true);
         // Returns 1 on success; the old value is never compared, so setting the same value again
         // is still applied and reported.
         return 1;
      }
   }
}
