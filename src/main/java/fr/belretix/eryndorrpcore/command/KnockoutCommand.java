/*
 * Registers /knockout and its alias /ko, both gated by eryndorrp.knockout. These commands put
 * players into the knocked-out state managed by KnockoutManager. Without arguments the executing
 * player is knocked out; with a selector, each matched player is. Players already knocked out are
 * skipped. Creative or spectator players are first switched to survival mode and told about the
 * change, and only then passed to KnockoutManager.enterKnockout.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.knockout.KnockoutManager;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Command capable of putting players into a coma (Knockout / Assommé).
 * Usage:
 * - /knockout [target]
 * - /ko [target]
 */
@EventBusSubscriber
public final class KnockoutCommand {
    /**
     * Permission node registered at OP level 2 and checked by both the knockout and ko trees.
     */
    public static final String PERMISSION = "eryndorrp.knockout";
    public static final int REQUIRED_OP_LEVEL = 2;

    private KnockoutCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // /knockout
        LiteralArgumentBuilder<CommandSourceStack> koCommand = Commands.literal("knockout")
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))
                .executes(KnockoutCommand::executeSelf)
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(KnockoutCommand::executeTargets));

        dispatcher.register(koCommand);

        // /ko alias
        LiteralArgumentBuilder<CommandSourceStack> koAlias = Commands.literal("ko")
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))
                .executes(KnockoutCommand::executeSelf)
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(KnockoutCommand::executeTargets));

        dispatcher.register(koAlias);
    }

    private static int executeSelf(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Only a ServerPlayer entity can knock itself out; console and command-block sources get
        // the console usage hint and result 0.
        if (source.getEntity() instanceof ServerPlayer sender) {
            // Checking the state first avoids calling enterKnockout a second time on someone
            // already down, and returns 0 for that case.
            if (KnockoutManager.isKnockedOut(sender)) {
                source.sendFailure(Component.literal("Vous êtes déjà au sol.").withStyle(ChatFormatting.RED));
                return 0;
            }

            // The game mode is switched before enterKnockout, so the knockout is applied to a
            // survival player.
            if (sender.isCreative() || sender.isSpectator()) {
                sender.setGameMode(GameType.SURVIVAL);
                sender.sendSystemMessage(createPrefix()
                        .append(Component.literal("Passage en mode Survie pour appliquer le KO.").withStyle(ChatFormatting.YELLOW)));
            }

            KnockoutManager.enterKnockout(sender);
            sender.sendSystemMessage(createPrefix().append(Component.literal("Vous avez été mis au sol / dans le coma.").withStyle(ChatFormatting.RED)));
            return 1;
        } else {
            source.sendFailure(Component.literal("Utilisation console : /ko <joueurs>").withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int executeTargets(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        Collection<ServerPlayer> targets;
        try {
            // getPlayers throws when the selector matches no player. The exception is turned into
            // a failure message and result 0 rather than an error.
            targets = EntityArgument.getPlayers(ctx, "targets");
        } catch (Exception e) {
            source.sendFailure(Component.literal("Joueur(s) introuvable(s).").withStyle(ChatFormatting.RED));
            return 0;
        }

        int count = 0;
        for (ServerPlayer target : targets) {
            if (KnockoutManager.isKnockedOut(target)) {
                // The "already down" message is shown only when a single player was targeted, so a
                // wide selector does not produce one failure line per skipped player.
                if (targets.size() == 1) {
                    source.sendFailure(Component.literal(target.getScoreboardName() + " est déjà au sol.").withStyle(ChatFormatting.RED));
                }
                continue;
            }

            if (target.isCreative() || target.isSpectator()) {
                target.setGameMode(GameType.SURVIVAL);
                target.sendSystemMessage(createPrefix()
                        .append(Component.literal("Passage en mode Survie pour appliquer le KO.").withStyle(ChatFormatting.YELLOW)));
            }

            KnockoutManager.enterKnockout(target);
            target.sendSystemMessage(createPrefix().append(Component.literal("Vous avez été mis au sol.").withStyle(ChatFormatting.RED)));
            count++;
        }

        // The summary appears only if at least one player was knocked out; if every target was
        // already down, the source gets no success line.
        if (count > 0) {
            source.sendSystemMessage(createPrefix().append(
                    Component.literal(count + " joueur(s) mis à terre avec succès.").withStyle(ChatFormatting.GREEN)
            ));
        }

        // Returns how many players were newly knocked out. For example, /ko @a with three players,
        // one already down, returns 2.
        return count;
    }

    /**
     * A new prefix is built on each call because callers append to it; a shared instance would
     * collect text from every message.
     */
    private static MutableComponent createPrefix() {
        return Component.literal("[KO] ").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
    }
}
