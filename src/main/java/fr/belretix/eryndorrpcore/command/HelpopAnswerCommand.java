/*
 * Registers the staff reply side of the Helpop messaging under three command names: helpopanswer,
 * ha and hanswer. All three share one tree gated by helpop.answer. A full invocation sends the
 * trimmed reply to the target player with spacing and a sound. It then mirrors the exchange to
 * every online player holding HelpopCommand.PERMISSION_RECEIVE and to the server console. The
 * mirrored line makes the target's name clickable and prefills "/ha <name> ", so staff can keep
 * replying without retyping.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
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
 * Commande pour répondre à un joueur via la messagerie Helpop.
 * Permission : helpop.answer
 */
@EventBusSubscriber
public final class HelpopAnswerCommand {
    /**
     * Reply permission, registered at OP level 2 during command registration; it is public so
     * other code can check the same node.
     */
    public static final String PERMISSION = "helpop.answer";
    public static final int REQUIRED_OP_LEVEL = 2;

    private HelpopAnswerCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(final RegisterCommandsEvent event) {
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // A separate literal tree is built for each name rather than using redirects, so every
        // alias has its own usage text and its own copy of the argument chain.
        registerHelpopAnswer(dispatcher, "helpopanswer");
        registerHelpopAnswer(dispatcher, "ha");
        registerHelpopAnswer(dispatcher, "hanswer");
    }

    private static void registerHelpopAnswer(final CommandDispatcher<CommandSourceStack> dispatcher, final String commandName) {
        LiteralArgumentBuilder<CommandSourceStack> base = Commands.literal(commandName)
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION));

        // A bare alias with no arguments only prints usage and returns 0 to signal that nothing
        // was sent.
        base.executes(context -> {
            context.getSource().sendFailure(Component.literal("Usage : /" + commandName + " <joueur> <message>").withStyle(ChatFormatting.RED));
            return 0;
        });

        base.then(Commands.argument("target", EntityArgument.player())
                .executes(context -> {
                    ServerPlayer target = EntityArgument.getPlayer(context, "target");
                    context.getSource().sendFailure(Component.literal("Veuillez entrer un message de réponse pour " + target.getScoreboardName() + ".").withStyle(ChatFormatting.RED));
                    return 0;
                })
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(context -> executeHelpopAnswer(
                                context.getSource(),
                                EntityArgument.getPlayer(context, "target"),
                                StringArgumentType.getString(context, "message")
                        ))));

        dispatcher.register(base);
    }

    private static int executeHelpopAnswer(final CommandSourceStack source, final ServerPlayer target, final String rawMessage) {
        String message = rawMessage.trim();
        // Input that trims down to nothing returns 0 without sending anything to the target or to
        // staff.
        if (message.isEmpty()) return 0;

        MutableComponent answerToPlayer = Component.empty()
                .append(HelpopCommand.createIconBadge())
                .append(Component.literal(" "))
                .append(Component.literal("Réponse du Staff").withStyle(ChatFormatting.LIGHT_PURPLE))
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(message).withStyle(ChatFormatting.WHITE));
        // Empty lines before and after the reply set it apart from surrounding chat on the
        // target's screen.
        target.sendSystemMessage(Component.empty());
        target.sendSystemMessage(answerToPlayer);
        target.sendSystemMessage(Component.empty());
        target.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5f, 1.0f);

        String staffName = source.getTextName();
        String targetName = target.getGameProfile().getName();

        MutableComponent hoverText = Component.literal("Cliquez pour répondre à ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(targetName).withStyle(ChatFormatting.YELLOW));

        // SUGGEST_COMMAND only fills the clicking staff member's chat box with "/ha <name> " and
        // does not run it. The "ha" alias must stay registered above for this to work.
        ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/ha " + targetName + " ");

        MutableComponent syncMessage = HelpopCommand.createIconBadge()
                .append(Component.literal(" "))
                .append(Component.literal(staffName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(target.getScoreboardName())
                        .withStyle(style -> style
                                .withColor(ChatFormatting.YELLOW)
                                .withClickEvent(clickEvent)
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText))
                        )
                )
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(message).withStyle(ChatFormatting.WHITE));

        // Every online player holding the receive permission gets the mirrored line, including the
        // replying staff member if they hold it.
        for (ServerPlayer staff : source.getServer().getPlayerList().getPlayers()) {
            if (CommandPermissionProcedure.hasPermission(staff, HelpopCommand.PERMISSION_RECEIVE)) {
                staff.sendSystemMessage(syncMessage);
            }
        }

        // The same component is also logged to the server console, so a reply leaves a trace even
        // when no staff is online.
        source.getServer().sendSystemMessage(syncMessage);

        return 1;
    }
}
