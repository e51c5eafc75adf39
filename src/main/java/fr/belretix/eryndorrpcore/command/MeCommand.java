/*
 * Sends roleplay action lines, reached two ways: the /me command, and any chat line that starts
 * with "*", which is cancelled and rerouted. Both paths end in executeAction. It builds an
 * "[ACTION]" line showing the roleplay name, with the account name in a hover tooltip. A player
 * sender's line goes to players within the configured range, while other sources broadcast to
 * everyone online. It then sends a staff-spy copy and echoes the line to the server console.
 * extractAction tries several ways to read the command argument as text and falls back to an empty
 * string.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.config.EryndorRPCoreConfig;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.system.StaffSpyManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

@EventBusSubscriber
public final class MeCommand {
    private MeCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(
                Commands.literal("me")
                        .requires(source -> source.hasPermission(0))
                        .executes(context -> {
                            // A bare /me with no action only reports usage, and returns 0 so the
                            // command counts as failed.
                            context.getSource().sendFailure(
                                    Component.literal("\u26a0 ")
                                            .withStyle(ChatFormatting.GOLD)
                                            .append(Component.literal("Utilisation : ")
                                                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD))
                                            .append(Component.literal("/me <action>")
                                                    .withStyle(ChatFormatting.WHITE))
                            );
                            return 0;
                        })
                        .then(Commands.argument("action", MessageArgument.message())
                                .executes(context -> executeAction(context.getSource(), extractAction(context, "action")))));
    }

    /**
     * Highest priority lets this cancel a "*" line before lower-priority chat listeners run; by
     * default they skip cancelled events.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) {
            return;
        }
        // Falls back to the rendered message text when no raw text is available.
        String raw = event.getRawText() != null ? event.getRawText() : event.getMessage().getString();
        raw = raw.trim();
        // A length above 1 lets a lone "*" pass through as ordinary chat. For example, "  *waves
        // " trims to "*waves" and becomes the action "waves".
        if (raw.startsWith("*") && raw.length() > 1) {
            // Cancelling drops the plain chat message, so only the formatted action reaches
            // players.
            event.setCanceled(true);
            String action = raw.substring(1).trim();
            if (!action.isEmpty()) {
                // Runs with the player's own command source, so executeAction sees a ServerPlayer
                // entity and applies the range limit.
                executeAction(player.createCommandSourceStack(), action);
            }
        }
    }

    /**
     * Tries the message argument first, then a plain string argument, then whatever raw object is
     * stored. Each failure falls through to the next attempt. If all fail it returns "", which
     * executeAction treats as nothing to send and answers with 0.
     */
    private static String extractAction(CommandContext<CommandSourceStack> context, String argumentName) {
        try {
            return MessageArgument.getMessage(context, argumentName).getString();
        } catch (Exception e) {
            // Fallback si l'argument est une simple string ou autre
            try {
                return StringArgumentType.getString(context, argumentName);
            } catch (Exception e2) {
                try {
                    Object raw = context.getArgument(argumentName, Object.class);
                    if (raw instanceof Component comp) {
                        return comp.getString();
                    }
                    if (raw == null) {
                        return "";
                    }
                    return raw.toString();
                } catch (Exception e1) {
                    return "";
                }
            }
        }
    }

    /**
     * Returns 0 for a blank action and 1 otherwise, however many players actually receive the
     * line.
     */
    public static int executeAction(CommandSourceStack source, String action) {
        String trimmedAction = action.trim();
        if (trimmedAction.isEmpty()) {
            return 0;
        }

        ServerPlayer sender = null;
        String rpName, realName;
        // Players appear under their roleplay name from ProfileService, with the scoreboard name
        // in the hover. Console or command-block sources use their text name for both, so the spy
        // line shows no bracketed name.
        if (source.getEntity() instanceof ServerPlayer player) {
            sender = player;
            rpName = ProfileService.getRoleplayName(player);
            realName = player.getScoreboardName();
        } else {
            rpName = source.getTextName();
            realName = source.getTextName();
        }

        MutableComponent hoverText = Component.literal("Pseudo: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(realName).withStyle(ChatFormatting.WHITE));

        MutableComponent nameComponent = Component.literal(rpName)
                .withStyle(style -> style.withColor(ChatFormatting.YELLOW)
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText)));

        MutableComponent message = Component.literal("[ACTION] ")
                .withStyle(ChatFormatting.GOLD)
                .append(nameComponent)
                .append(Component.literal(" : ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(trimmedAction).withStyle(ChatFormatting.WHITE));

        // The range in blocks is read from the config on every call, so a config change applies to
        // the next action.
        double range = EryndorRPCoreConfig.RP_COMMAND_RANGE.get();

        if (sender != null) {
            Vec3 senderPos = sender.position();
            // Compares squared distances to avoid a square root. With range 15 the limit is 225: a
            // player 14 blocks away (196) receives the line and one 16 away (256) does not. Only
            // players in the sender's own level are checked, and the sender, at distance 0, always
            // receives it.
            double rangeSq = range * range;
            for (ServerPlayer recipient : sender.serverLevel().players()) {
                if (recipient.distanceToSqr(senderPos) <= rangeSq) {
                    recipient.sendSystemMessage(message);
                }
            }
        } else {
            // Non-player sources have no position, so the line goes to every online player in
            // every level.
            for (ServerPlayer recipient : source.getServer().getPlayerList().getPlayers()) {
                recipient.sendSystemMessage(message);
            }
        }

        MutableComponent spyMessage = Component.literal("[STAFFSPY] ").withStyle(ChatFormatting.DARK_RED)
                .append(Component.literal("/me ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(realName).withStyle(ChatFormatting.WHITE));
        // The roleplay name is added in brackets only when it differs from the account name.
        if (!rpName.equals(realName)) {
            spyMessage.append(Component.literal(" (" + rpName + ")").withStyle(ChatFormatting.DARK_GRAY));
        }
        spyMessage.append(Component.literal(" : ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(trimmedAction).withStyle(ChatFormatting.WHITE));
        
        // Player senders pass the same range used for delivery to the spy broadcast; other sources
        // use the plain broadcast with no sender.
        if (sender != null) {
            StaffSpyManager.broadcastStaffSpyOutOfRange(source.getServer(), sender, range, spyMessage);
        } else {
            StaffSpyManager.broadcastStaffSpy(source.getServer(), null, spyMessage);
        }

        source.getServer().sendSystemMessage(message); // Garde l'action dans la console
        return 1;
    }
}
