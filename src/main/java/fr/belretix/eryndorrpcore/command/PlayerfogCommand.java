/*
 * Registers /playerfog, limited to op level 2, to push a custom fog to a single player's client or
 * remove it. The enable form takes start and end distances (floats of at least 0) and an RGB
 * colour with each channel from 0 to 255; the disable form takes nothing more. Both handlers check
 * the "playerFog" permission again through CommandPermissionProcedure and send a
 * PlayerFogUpdateMessage to the target alone. They then confirm to the command source and show the
 * target a notice.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.network.fog.PlayerFogUpdateMessage;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public final class PlayerfogCommand {
    private PlayerfogCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // Argument order is target, enable, start, end, red, green, blue, for example "/playerfog
        // Steve enable 8 32 200 200 220". Brigadier rejects out-of-range numbers while parsing, so
        // they never reach executeEnable.
        event.getDispatcher().register(
                Commands.literal("playerfog")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.literal("enable")
                                        .then(Commands.argument("start_distance", FloatArgumentType.floatArg(0.0F))
                                                .then(Commands.argument("end_distance", FloatArgumentType.floatArg(0.0F))
                                                        .then(Commands.argument("red", IntegerArgumentType.integer(0, 255))
                                                                .then(Commands.argument("green", IntegerArgumentType.integer(0, 255))
                                                                        .then(Commands.argument("blue", IntegerArgumentType.integer(0, 255))
                                                                                .executes(arguments -> {
                                                                                    // If the selector does not resolve to exactly one
                                                                                    // player, getPlayer throws a command syntax
                                                                                    // exception, which Brigadier reports to the source.
                                                                                    ServerPlayer target = EntityArgument.getPlayer(arguments, "target");
                                                                                    float startDistance = FloatArgumentType.getFloat(arguments, "start_distance");
                                                                                    float endDistance = FloatArgumentType.getFloat(arguments, "end_distance");
                                                                                    int red = IntegerArgumentType.getInteger(arguments, "red");
                                                                                    int green = IntegerArgumentType.getInteger(arguments, "green");
                                                                                    int blue = IntegerArgumentType.getInteger(arguments, "blue");
                                                                                    return executeEnable(arguments, target, startDistance, endDistance, red, green, blue);
                                                                                })))))))
                                .then(Commands.literal("disable")
                                        .executes(arguments -> executeDisable(arguments, EntityArgument.getPlayer(arguments, "target")))))
        );
    }

    /**
     * Returns 0 when the permission or distance check fails, and 1 once the packet is sent.
     */
    private static int executeEnable(CommandContext<CommandSourceStack> arguments, ServerPlayer target, float startDistance, float endDistance, int red, int green, int blue) {
        // This is a second gate beyond the level-2 requires, using the named "playerFog" node; on
        // failure it returns 0 without sending a message of its own.
        if (!CommandPermissionProcedure.requirePermission(arguments, "playerFog", 2)) {
            return 0;
        }
        // End must be strictly greater than start, so equal values such as 10 and 10 are refused
        // as well as reversed ones.
        if (endDistance <= startDistance) {
            arguments.getSource().sendFailure(Component.literal("end_distance doit etre superieur a start_distance."));
            return 0;
        }

        // The packet goes only to the target's client, and this class keeps no fog state, so what
        // the player sees depends on how the client handles the message.
        PacketDistributor.sendToPlayer(
                target,
                new PlayerFogUpdateMessage(true, startDistance, endDistance, red, green, blue)
        );

        arguments.getSource().sendSystemMessage(Component.literal("Fog active pour " + target.getName().getString()
                + " (start=" + startDistance + ", end=" + endDistance + ", rgb=" + red + "," + green + "," + blue + ")"));
        // The true flag shows the text in the action bar instead of chat.
        target.displayClientMessage(Component.literal("Un brouillard personnalise vous est applique."), true);
        return 1;
    }

    private static int executeDisable(CommandContext<CommandSourceStack> arguments, ServerPlayer target) {
        if (!CommandPermissionProcedure.requirePermission(arguments, "playerFog", 2)) {
            return 0;
        }

        // The false flag marks this as a removal; the distances and colour are simply zeroed.
        PacketDistributor.sendToPlayer(
                target,
                new PlayerFogUpdateMessage(false, 0.0F, 0.0F, 0, 0, 0)
        );

        arguments.getSource().sendSystemMessage(Component.literal("Fog desactive pour " + target.getName().getString()));
        target.displayClientMessage(Component.literal("Votre brouillard personnalise a ete retire."), true);
        return 1;
    }
}
