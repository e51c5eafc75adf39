/*
 * Registers /revive and /reanimate with identical argument trees, plus /reviveall, all gated by
 * the eryndorrp.revive node registered with op level 2. Every handler checks
 * KnockoutManager.isKnockedOut and calls reviveAndCure only for knocked-out players, so players
 * who are standing are left untouched. executeSelf revives the caller, executeAll every online
 * player, and executeTargets the players matched by the selector. The last two pass the caller as
 * the reviver (null for the console) and return the number of players revived as the command
 * result. Every message starts with the prefix from createPrefix.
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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class ReviveCommand {
    public static final String PERMISSION = "eryndorrp.revive";
    public static final int REQUIRED_OP_LEVEL = 2;

    private ReviveCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // Enregistrer la permission
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Commande principale /revive
        LiteralArgumentBuilder<CommandSourceStack> reviveCommand = Commands.literal("revive")
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))
                .executes(ReviveCommand::executeSelf)
                .then(Commands.literal("all")
                        .executes(ReviveCommand::executeAll))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ReviveCommand::executeTargets));

        // Brigadier prefers a matching literal child over an argument, so "/revive all" reaches
        // executeAll even if a player is named "all".
        dispatcher.register(reviveCommand);

        // Alias /reanimate
        LiteralArgumentBuilder<CommandSourceStack> reanimateCommand = Commands.literal("reanimate")
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))
                .executes(ReviveCommand::executeSelf)
                .then(Commands.literal("all")
                        .executes(ReviveCommand::executeAll))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ReviveCommand::executeTargets));

        // The alias repeats the tree instead of redirecting to /revive, so any change to one tree
        // must be made in the other as well.
        dispatcher.register(reanimateCommand);

        // Alias /reviveall
        LiteralArgumentBuilder<CommandSourceStack> reviveAllCommand = Commands.literal("reviveall")
                .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))
                .executes(ReviveCommand::executeAll);

        // /reviveall takes no arguments and only runs executeAll.
        dispatcher.register(reviveAllCommand);
    }

    /**
     * A player who is not knocked out gets a failure and 0. A non-player source gets the console
     * usage hint and 0, since it has nothing to revive.
     */
    private static int executeSelf(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (source.getEntity() instanceof ServerPlayer player) {
            if (!KnockoutManager.isKnockedOut(player)) {
                source.sendFailure(Component.literal("Vous n'êtes pas au sol / dans le coma.").withStyle(ChatFormatting.RED));
                return 0;
            }
            // A self-revive has no separate reviver, so null is passed.
            KnockoutManager.reviveAndCure(player, null);
            player.sendSystemMessage(createPrefix().append(Component.literal("Vous avez été réanimé avec succès.").withStyle(ChatFormatting.GREEN)));
            return 1;
        }
        source.sendFailure(Component.literal("Utilisation console : /revive <joueurs> ou /revive all").withStyle(ChatFormatting.RED));
        return 0;
    }

    private static int executeAll(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Console and command-block sources have no reviver entity, so targets are told a staff
        // member revived them.
        ServerPlayer reviver = source.getEntity() instanceof ServerPlayer p ? p : null;
        String reviverName = reviver != null ? reviver.getScoreboardName() : "un membre du staff";

        int count = 0;
        // Walks every online player in every level and counts only the knocked-out ones. With 5
        // online and 2 down, it revives 2 and returns 2. With none down it sends a notice and
        // returns 0.
        for (ServerPlayer target : source.getServer().getPlayerList().getPlayers()) {
            if (KnockoutManager.isKnockedOut(target)) {
                KnockoutManager.reviveAndCure(target, reviver);
                target.sendSystemMessage(createPrefix()
                    .append(Component.literal("Vous avez été réanimé par ").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(reviverName).withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(".").withStyle(ChatFormatting.GREEN)));
                count++;
            }
        }

        if (count > 0) {
            source.sendSystemMessage(createPrefix().append(Component.literal(count + " joueur(s) au sol réanimé(s) avec succès.").withStyle(ChatFormatting.GREEN)));
        } else {
            source.sendSystemMessage(createPrefix().append(Component.literal("Aucun joueur n'est actuellement au sol.").withStyle(ChatFormatting.YELLOW)));
        }
        return count;
    }

    private static int executeTargets(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        Collection<ServerPlayer> targets;
        try {
            // The catch covers selector errors such as no player matching.
            targets = EntityArgument.getPlayers(context, "targets");
        } catch (Exception e) {
            source.sendFailure(Component.literal("Joueur(s) introuvable(s).").withStyle(ChatFormatting.RED));
            return 0;
        }

        ServerPlayer reviver = source.getEntity() instanceof ServerPlayer p ? p : null;
        String reviverName = reviver != null ? reviver.getScoreboardName() : "un membre du staff";

        int count = 0;
        for (ServerPlayer target : targets) {
            if (KnockoutManager.isKnockedOut(target)) {
                KnockoutManager.reviveAndCure(target, reviver);
                target.sendSystemMessage(createPrefix()
                    .append(Component.literal("Vous avez été réanimé par ").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(reviverName).withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(".").withStyle(ChatFormatting.GREEN)));
                count++;
            } else {
                // A per-player failure is sent only when there is a single target; with several
                // targets the summary below reports the result instead.
                if (targets.size() == 1) {
                    source.sendFailure(Component.literal(target.getScoreboardName() + " n'est pas au sol / dans le coma.").withStyle(ChatFormatting.RED));
                }
            }
        }

        // With 3 targets of which 1 is down, the source sees "1 / 3". With a single target that is
        // not down, only the loop's failure is shown and 0 is returned.
        if (targets.size() > 1) {
            if (count > 0) {
                source.sendSystemMessage(createPrefix().append(Component.literal(count + " / " + targets.size() + " joueur(s) réanimé(s).").withStyle(ChatFormatting.GREEN)));
            } else {
                source.sendFailure(Component.literal("Aucun des joueurs ciblés n'est actuellement au sol.").withStyle(ChatFormatting.RED));
            }
        } else if (count > 0) {
            source.sendSystemMessage(createPrefix().append(Component.literal("Joueur réanimé avec succès.").withStyle(ChatFormatting.GREEN)));
        }

        return count;
    }

    /**
     * A new component is built on each call because append changes the component it is called on;
     * sharing one instance would pile up text from earlier messages.
     */
    private static MutableComponent createPrefix() {
        return Component.literal("[REVIVE] ").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
    }
}
