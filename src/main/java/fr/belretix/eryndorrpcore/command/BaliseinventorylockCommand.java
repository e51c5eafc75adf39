/*
 * Registers a command that takes a player and a boolean and sets that player's balise inventory
 * lock through BaliseInventoryLockService. The executor checks the permission first and applies
 * the lock only if the check passes. It then reports the new state to the command source in chat
 * and to the target on the action bar.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.idcard.BaliseInventoryLockService;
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
public class BaliseinventorylockCommand {
   private BaliseinventorylockCommand() {
   }

   @SubscribeEvent
   public static void registerCommand(RegisterCommandsEvent event) {
      // Both arguments are required, because neither the bare literal nor the player node has an
      // executes, so Brigadier rejects partial input.
      event.getDispatcher().register(Commands.literal("baliseinventorylock")
         .then(Commands.argument("target", EntityArgument.player())
            .then(
               Commands.argument("verrouiller", BoolArgumentType.bool())
                  .executes(arguments -> execute(arguments, EntityArgument.getPlayer(arguments, "target"), BoolArgumentType.getBool(arguments, "verrouiller")))
            )
      ));
   }

   private static int execute(CommandContext<CommandSourceStack> arguments, ServerPlayer target, boolean lockInventoryBalise) {
      // A failed check returns 0 and leaves the lock unchanged; the key "baliseInventoryUnlock" is
      // checked with 2 passed alongside it.
      if (!CommandPermissionProcedure.requirePermission(arguments, "baliseInventoryUnlock", 2)) {
         return 0;
      } else {
         BaliseInventoryLockService.setLocked(target, lockInventoryBalise);
         arguments.getSource()
            .sendSystemMessage(Component.literal("Verrouillage balise inventaire pour " + target.getName().getString() + ": " + (lockInventoryBalise ? "active" : "desactive")));
         target.displayClientMessage(Component.literal("Verrouillage de la balise inventaire: " + (lockInventoryBalise ? "active" : "desactive")), true);
         return 1;
      }
   }
}
