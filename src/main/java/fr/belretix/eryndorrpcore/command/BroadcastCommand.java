/*
 * Registers /broadcast with the aliases bc and announce, all behind the "broadcast" permission.
 * Used bare, it sends a usage hint as a failure and returns 0. With text, the message is trimmed,
 * its & color codes are converted and a prefix is added. The result goes to every online player
 * with a pickup sound and is also logged to the server console.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class BroadcastCommand {
   public static final String PERMISSION = "broadcast";
   public static final int REQUIRED_OP_LEVEL = 2;

   private BroadcastCommand() {
   }

   @SubscribeEvent
   public static void registerCommand(RegisterCommandsEvent event) {
      // The permission and its required level are registered before the commands that check it are
      // built.
      CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);
      CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
      registerBroadcast(dispatcher, "broadcast");
      registerBroadcast(dispatcher, "bc");
      registerBroadcast(dispatcher, "announce");
   }

   private static void registerBroadcast(CommandDispatcher<CommandSourceStack> dispatcher, String commandName) {
      // The requires check hides each alias from sources without the permission, so neither the
      // usage hint nor the broadcast needs a further check.
      dispatcher.register((LiteralArgumentBuilder)(Object)((LiteralArgumentBuilder)(Object)((LiteralArgumentBuilder)(Object)Commands.literal(commandName)
               .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION)))
            .executes(context -> {
               ((CommandSourceStack)context.getSource())
                  .sendFailure(
                     Component.literal("\u26a0 ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal("Utilisation : ").withStyle(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD}))
                        .append(Component.literal("/" + commandName + " <message>").withStyle(ChatFormatting.WHITE))
                  );
               return 0;
            }))
         .then(
            Commands.argument("message", StringArgumentType.greedyString())
               .executes(context -> executeBroadcast(context.getSource(), StringArgumentType.getString(context, "message")))
         ));
   }

   private static int executeBroadcast(CommandSourceStack source, String rawMessage) {
      String trimmed = rawMessage.trim();
      // A message made only of spaces trims to empty and returns 0 without sending anything.
      if (trimmed.isEmpty()) {
         return 0;
      } else {
         String formattedContent = formatColors(trimmed);
         // User color codes produced by formatColors come after the prefix's own § codes and can
         // override them.
         MutableComponent message = Component.literal("\ue010 \u00a78: \u00a7c" + formattedContent);

         for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
            player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);
         }

         // The server's own sendSystemMessage puts a copy in the console log.
         source.getServer().sendSystemMessage(message);
         return 1;
      }
   }

   // Turns '&' color codes into section-sign formatting codes
   private static String formatColors(String text) {
      // Matches one case-insensitive code character from 0-9, a-f, k-o or r: "&aHi &Lx" becomes
      // "§aHi §Lx", while "&z" stays as it is.
      return text == null ? "" : text.replaceAll("(?i)&([0-9a-fk-or])", "§$1");
   }
}
