/*
 * Lets a permitted source set the blood type stored on a player's active profile, either its own
 * or another online player's. The keywords random or rand ask ProfileService to choose the type.
 * registerCommand first registers the permission key with its operator level, then builds
 * /setbloodtype <type> [player] guarded by that same key. Both handlers follow one flow: read the
 * type, resolve the player, pick a type if random was asked, call
 * ProfileService.setActiveProfileBloodType, and report success or failure from its boolean result.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class SetBloodTypeCommand {

    /**
     * Key used both for registration and by the requires predicate; SetItemBloodTypeCommand uses a
     * separate key.
     */
    private static final String PERMISSION = "eryndorrp.setbloodtype";
    /**
     * Operator level registered with the key, and passed again to requirePermission in
     * executeOther.
     */
    private static final int REQUIRED_OP_LEVEL = 2;

    private SetBloodTypeCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // Enregistre la permission avec son niveau requis
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);
        
        // The permission is registered before the tree is built so the requires predicate has the
        // key to check. The type is a single Brigadier word, which accepts letters, digits and _ -
        // . + characters. That means values like A+ or O- parse without quotes.
        event.getDispatcher().register(
                Commands.literal("setbloodtype")
                        .requires(cs -> CommandPermissionProcedure.hasPermission(cs, PERMISSION))
                        // setbloodtype <type>
                        .then(Commands.argument("type", StringArgumentType.word())
                                .executes(SetBloodTypeCommand::executeSelf)
                                // setbloodtype <type> <player>
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(SetBloodTypeCommand::executeOther))
                        )
        );
    }

    /**
     * Applies the type to the caller's own active profile. Every path returns 1, including the
     * rejection of non-player sources and a false result from ProfileService, so failure shows up
     * only as a chat message.
     */
    private static int executeSelf(CommandContext<CommandSourceStack> context) {
        String type = StringArgumentType.getString(context, "type");
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("You must be a player to use this command."));
            return 1;
        }

        // The random keywords match case-insensitively, so RANDOM or Rand also trigger a pick
        // instead of being stored as text.
        if (type.equalsIgnoreCase("random") || type.equalsIgnoreCase("rand")) {
            // The picked value is echoed back in the success message so the caller learns which
            // type was set.
            String picked = ProfileService.pickRandomBloodType(player);
            boolean ok = ProfileService.setActiveProfileBloodType(player, picked);
            if (ok) {
                context.getSource().sendSystemMessage(Component.literal("Blood type randomly set to '" + picked + "' for your active profile."));
            } else {
                context.getSource().sendFailure(Component.literal("No active profile found or failed to set blood type."));
            }
        } else {
            boolean ok = ProfileService.setActiveProfileBloodType(player, type);
            if (ok) {
                context.getSource().sendSystemMessage(Component.literal("Blood type set to '" + type + "' for your active profile."));
            } else {
                context.getSource().sendFailure(Component.literal("No active profile found or failed to set blood type."));
            }
        }
        return 1;
    }

    /**
     * Sets the type on the named player's active profile; every message goes to the command
     * source, none to the target.
     */
    private static int executeOther(CommandContext<CommandSourceStack> context) {
        String type = StringArgumentType.getString(context, "type");
        ServerPlayer target;
        // Resolving the selector throws when it matches no online player, and that is turned into
        // the Player not found message.
        try {
            target = EntityArgument.getPlayer(context, "player");
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Player not found."));
            return 1;
        }

        // A second permission check runs inside the handler with the explicit op level. When it
        // returns false, the handler returns 1 before any profile is touched.
        if (!CommandPermissionProcedure.requirePermission(context, PERMISSION, REQUIRED_OP_LEVEL)) {
            return 1;
        }

        // Same keyword handling as executeSelf, applied to the target instead of the caller.
        if (type.equalsIgnoreCase("random") || type.equalsIgnoreCase("rand")) {
            String picked = ProfileService.pickRandomBloodType(target);
            boolean ok = ProfileService.setActiveProfileBloodType(target, picked);
            if (ok) {
                context.getSource().sendSystemMessage(Component.literal("Blood type randomly set to '" + picked + "' for " + target.getName().getString() + "."));
            } else {
                context.getSource().sendFailure(Component.literal("No active profile found or failed to set for " + target.getName().getString() + "."));
            }
        } else {
            boolean ok = ProfileService.setActiveProfileBloodType(target, type);
            if (ok) {
                context.getSource().sendSystemMessage(Component.literal("Blood type set to '" + type + "' for " + target.getName().getString() + "."));
            } else {
                context.getSource().sendFailure(Component.literal("No active profile found or failed to set for " + target.getName().getString() + "."));
            }
        }
        return 1;
    }
}
