/*
 * Registers an operator-only /rp narration command, plus the aliases /narrate, /narr and
 * /narration, and broadcasts the text as a styled [RP] chat line. registerCommand builds the
 * Brigadier tree when commands are registered. Both argument branches lead into executeNarration,
 * which trims the text, picks recipients by range and copies the line to the server console. A
 * range given before the text limits delivery to players near the sending player; text alone goes
 * to every online player.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class RpNarrationCommand {
    private RpNarrationCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Base command
        LiteralArgumentBuilder<CommandSourceStack> rpLiteral = Commands.literal("rp")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    // A bare /rp only shows the usage line and returns 0, so Brigadier counts the
                    // command as failed.
                    context.getSource().sendFailure(
                            Component.literal("⚠ ").withStyle(ChatFormatting.GOLD)
                                    .append(Component.literal("Utilisation : ").withStyle(ChatFormatting.RED, ChatFormatting.BOLD))
                                    .append(Component.literal("/rp [portée] <narration>").withStyle(ChatFormatting.WHITE))
                    );
                    return 0;
                })
                .then(Commands.argument("range", DoubleArgumentType.doubleArg(1))
                        .then(Commands.argument("narration", StringArgumentType.greedyString())
                                .executes(context -> executeNarration(
                                        context.getSource(),
                                        DoubleArgumentType.getDouble(context, "range"),
                                        StringArgumentType.getString(context, "narration")
                                ))
                        )
                )
                .then(Commands.argument("narration_global", StringArgumentType.greedyString())
                        .executes(context -> executeNarration(
                                context.getSource(),
                                -1, // Range == -1 → message global
                                StringArgumentType.getString(context, "narration_global")
                        ))
                );

        // The rp node must be registered before the aliases below, because each alias fetches it
        // with getChild("rp") to redirect to it. A redirect sends the rest of the input through
        // the rp tree, so /narr 10 text behaves like /rp 10 text. The range argument only accepts
        // doubles of at least 1.
        dispatcher.register(rpLiteral);
        // Each alias node carries its own level 2 requirement, separate from the check on the rp
        // node it redirects to.
        dispatcher.register(Commands.literal("narrate").requires(source -> source.hasPermission(2)).redirect(dispatcher.getRoot().getChild("rp")));
        dispatcher.register(Commands.literal("narr").requires(source -> source.hasPermission(2)).redirect(dispatcher.getRoot().getChild("rp")));
        dispatcher.register(Commands.literal("narration").requires(source -> source.hasPermission(2)).redirect(dispatcher.getRoot().getChild("rp")));

    }

    /**
     * Returns 0 and sends nothing when the text is blank after trimming. Otherwise it sends the
     * line to the chosen players and the console, then returns 1. The global branch passes -1 for
     * the range, which takes the global path. A source that is not a player, such as the console,
     * also goes global even when it gives a range.
     */
    private static int executeNarration(CommandSourceStack source, double range, String narration) {
        String trimmed = narration.trim();
        if (trimmed.isEmpty()) return 0;

        MutableComponent message = Component.literal("[RP] ")
                .withStyle(ChatFormatting.DARK_PURPLE)
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))

                .append(Component.literal(trimmed).withStyle(ChatFormatting.WHITE));

        // If range > 0 → envoyer seulement aux joueurs proches de l'emplacement du joueur source
        if (range > 0 && source.getEntity() instanceof ServerPlayer sender) {
            Vec3 pos = sender.position();
            // Squared distances avoid a square root. With range 10, rangeSq is 100: a player 8
            // blocks away (64) gets the line and one 11 blocks away (121) does not. Only players
            // in the sender's own level are checked, and the sender, at distance 0, always
            // receives it.
            double rangeSq = range * range;
            for (ServerPlayer player : sender.serverLevel().players()) {
                if (player.distanceToSqr(pos) <= rangeSq) {
                    player.sendSystemMessage(message);
                }
            }
        } else {
            // message global
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                player.sendSystemMessage(message);
            }
        }

        // Log console
        source.getServer().sendSystemMessage(message);
        // Returns 1 even when no player was in range; the console copy above is sent in both
        // modes.
        return 1;
    }
}
