/*
 * Registers /healtrauma, which reduces a player's head trauma by a whole-number percentage through
 * HeadTraumaTracker. The permission node is registered with CommandPermissionProcedure at OP level
 * 2 before the command tree is built. The same node then gates the command in the tree's requires
 * check. The percent argument is mandatory; an optional player argument selects someone other than
 * the executor.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commande pour soigner des traumatismes crâniens.
 * Usage:
 * - /healtrauma <pourcentage> (soigne le joueur qui exécute la commande, 1-100%)
 * - /healtrauma <pourcentage> <joueur> (soigne un autre joueur, 1-100%)
 */
@EventBusSubscriber
public class HealTraumaCommand {
    /**
     * Permission node passed both to registerPermission and to the requires check, so the two must
     * stay equal.
     */
    private static final String PERMISSION = "eryndorrp.healtrauma";
    private static final int REQUIRED_OP_LEVEL = 2;

    @SubscribeEvent
    public static void registerCommand(final RegisterCommandsEvent event) {
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);

        event.getDispatcher().register(
                Commands.literal("healtrauma")
                        .requires(cs -> CommandPermissionProcedure.hasPermission(cs, PERMISSION))
                        .then(Commands.argument("percent", IntegerArgumentType.integer(1, 100))
                                .executes(HealTraumaCommand::executeSelf)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(HealTraumaCommand::executeOther)))
        );
    }

    /**
     * Heals the executor. getPlayer returns null for non-player sources such as the console, which
     * leads to the failure branch. The method returns 1 on both paths.
     */
    private static int executeSelf(final CommandContext<CommandSourceStack> ctx) {
        int percent = IntegerArgumentType.getInteger(ctx, "percent");
        var player = ctx.getSource().getPlayer();

        if (player != null) {
            HeadTraumaTracker.healTraumaPercent(player, percent);
            ctx.getSource().sendSystemMessage(Component.literal("Trauma healed by " + percent + "%!"));
        } else {
            ctx.getSource().sendFailure(Component.literal("You must be a player to use this command."));
        }
        return 1;
    }

    /**
     * Heals the one player matched by the selector; EntityArgument.player() accepts only
     * single-player selectors.
     */
    private static int executeOther(final CommandContext<CommandSourceStack> ctx) {
        int percent = IntegerArgumentType.getInteger(ctx, "percent");
        ServerPlayer target;

        // getPlayer throws a CommandSyntaxException when the selector matches no online player.
        // The exception is caught here and turned into a plain "Player not found." message with
        // result 1.
        try {
            target = EntityArgument.getPlayer(ctx, "player");
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("Player not found."));
            return 1;
        }

        HeadTraumaTracker.healTraumaPercent(target, percent);
        ctx.getSource().sendSystemMessage(Component.literal("Trauma healed by " + percent + "% for " + target.getName().getString() + "!"));
        return 1;
    }
}
