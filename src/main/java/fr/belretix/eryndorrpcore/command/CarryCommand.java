/*
 * Registers /carry with accept, deny and drop branches, each of which passes the calling player to
 * CarryServerHandler. Accept and deny take an optional one-word carrier name and pass null when it
 * is left out, leaving the choice of request to the handler. Each branch acts only when the source
 * entity is a server player, and every branch returns 1.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.belretix.eryndorrpcore.carry.CarryServerHandler;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(
   modid = "eryndorrp_core"
)
public class CarryCommand {
   @SubscribeEvent
   public static void registerCommand(RegisterCommandsEvent event) {
      CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
      // Level 0 lets any source run the command; the player check inside each branch is what
      // decides whether anything happens.
      dispatcher.register(((LiteralArgumentBuilder<CommandSourceStack>)((LiteralArgumentBuilder<CommandSourceStack>)((LiteralArgumentBuilder)Commands.literal("carry")
                     .requires(source -> source.hasPermission(0)))
                  .then(
                     ((LiteralArgumentBuilder)Commands.literal("accept").executes(context -> {
                           Entity sender = context.getSource().getEntity();
                           // A console or command block source has no player entity, so nothing
                           // happens, yet 1 is still returned.
                           if (sender instanceof ServerPlayer target) {
                              CarryServerHandler.acceptCarryRequest(target, null);
                           }

                           return 1;
                        }))
                        .then(
                           Commands.argument("carrier", StringArgumentType.word())
                              .executes(
                                 context -> {
                                    Entity sender = context.getSource().getEntity();
                                    if (sender instanceof ServerPlayer target) {
                                       // word() accepts a single unquoted token, and the name is
                                       // passed as typed without checking that such a player is
                                       // online.
                                       String carrierName = StringArgumentType.getString(context, "carrier");
                                       CarryServerHandler.acceptCarryRequest(target, carrierName);
                                    }

                                    return 1;
                                 }
                              )
                        )
                  ))
               .then(
                  ((LiteralArgumentBuilder)Commands.literal("deny").executes(context -> {
                        Entity sender = context.getSource().getEntity();
                        if (sender instanceof ServerPlayer target) {
                           // Deny mirrors accept: it passes null when no carrier is named and the
                           // typed name otherwise.
                           CarryServerHandler.denyCarryRequest(target, null);
                        }

                        return 1;
                     }))
                     .then(
                        Commands.argument("carrier", StringArgumentType.word())
                           .executes(
                              context -> {
                                 Entity sender = context.getSource().getEntity();
                                 if (sender instanceof ServerPlayer target) {
                                    String carrierName = StringArgumentType.getString(context, "carrier");
                                    CarryServerHandler.denyCarryRequest(target, carrierName);
                                 }

                                 return 1;
                              }
                           )
                     )
               ))
            .then(Commands.literal("drop").executes(context -> {
               Entity sender = context.getSource().getEntity();
               if (sender instanceof ServerPlayer player) {
                  // Drop takes no argument, so the handler receives only the player.
                  CarryServerHandler.dropOrDismount(player);
               }

               return 1;
            }))
      );
   }
}
