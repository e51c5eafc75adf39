/*
 * Registers the player-facing Helpop request under three names: helpop, hp and report. Anyone can
 * run them and they take a free-text message. The trimmed message is sent to every online player
 * holding helpop.receive, along with a bell sound. It is also logged to the console, and the
 * sender gets a confirmation line. The sender's name in the staff copy is clickable and prefills
 * "/ha <sender> ", which links into HelpopAnswerCommand's reply alias. HelpopAnswerCommand reuses
 * the badge and receive permission defined here.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commande pour qu'un joueur puisse demander de l'aide au staff (Helpop).
 */
@EventBusSubscriber
public final class HelpopCommand {
    /**
     * Node that decides who receives Helpop requests and mirrored staff replies; it is registered
     * at OP level 2.
     */
    public static final String PERMISSION_RECEIVE = "helpop.receive";
    public static final int REQUIRED_OP_LEVEL = 2;

    private HelpopCommand() {
    }

    /**
     * Builds a new white badge component on each call. Callers append to the returned component,
     * so it must not be a shared instance.
     */
    public static MutableComponent createIconBadge() {
        return Component.literal("\ue011").withStyle(ChatFormatting.WHITE);
    }

    @SubscribeEvent
    public static void registerCommand(final RegisterCommandsEvent event) {
        CommandPermissionProcedure.registerPermission(PERMISSION_RECEIVE, REQUIRED_OP_LEVEL);
        // The three command names are registered as level-0 nodes with CommandPermissionProcedure;
        // the requires check below does not consult them.
        CommandPermissionProcedure.registerPermission("helpop", 0);
        CommandPermissionProcedure.registerPermission("hp", 0);
        CommandPermissionProcedure.registerPermission("report", 0);

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        registerHelpop(dispatcher, "helpop");
        registerHelpop(dispatcher, "hp");
        registerHelpop(dispatcher, "report");
    }

    private static void registerHelpop(final CommandDispatcher<CommandSourceStack> dispatcher, final String commandName) {
        LiteralArgumentBuilder<CommandSourceStack> base = Commands.literal(commandName)
                .requires(source -> true);

        // Running the name without a message prints usage and returns 0.
        base.executes(context -> {
            context.getSource().sendFailure(Component.literal("Usage : /" + commandName + " <votre message>").withStyle(ChatFormatting.RED));
            return 0;
        });

        base.then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(context -> executeHelpop(context.getSource(), StringArgumentType.getString(context, "message"))));

        dispatcher.register(base);
    }

    private static int executeHelpop(final CommandSourceStack source, final String rawMessage) {
        String message = rawMessage.trim();
        // A message that is blank after trimming returns 0; no staff notification and no sender
        // confirmation are sent.
        if (message.isEmpty()) return 0;

        String senderName = source.getTextName();

        MutableComponent senderComponent;
        MutableComponent hoverText = Component.literal("Cliquez pour répondre à ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(senderName).withStyle(ChatFormatting.YELLOW));

        // Suggests rather than runs the reply command, so a staff member only has to type the
        // answer after "/ha <sender> ".
        ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/ha " + senderName + " ");

        senderComponent = Component.literal(senderName)
                .withStyle(style -> style
                        .withColor(ChatFormatting.YELLOW)
                        .withClickEvent(clickEvent)
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText))
                );

        MutableComponent staffMessage = createIconBadge()
                .append(Component.literal(" "))
                .append(senderComponent)
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(message).withStyle(ChatFormatting.WHITE));

        // Counts only staff who were actually messaged; the console copy below is not included.
        int receivers = 0;
        for (ServerPlayer staff : source.getServer().getPlayerList().getPlayers()) {
            if (CommandPermissionProcedure.hasPermission(staff, PERMISSION_RECEIVE)) {
                staff.sendSystemMessage(staffMessage);
                staff.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.5f, 2.0f);
                receivers++;
            }
        }

        // The console always receives the request, so it is logged even when receivers stays 0.
        source.getServer().sendSystemMessage(staffMessage);

        MutableComponent selfFeedback = createIconBadge()
                .append(Component.literal(" "))
                .append(Component.literal("Votre message a bien été envoyé aux administrateurs.").withStyle(ChatFormatting.GRAY));
        // The sender's confirmation is sent regardless of how many staff were online.
        source.sendSystemMessage(selfFeedback);

        // The result is the number of staff reached. For example, two permitted players online
        // gives 2, and none online gives 0 even though the request was logged and confirmed.
        return receivers;
    }
}
