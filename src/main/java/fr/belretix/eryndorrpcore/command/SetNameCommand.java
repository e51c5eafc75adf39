/*
 * Lets a permitted source set or reset a roleplay name through ProfileService, either for itself
 * or for another online player. registerCommand registers the permission key with its op level,
 * then builds /setname with reset, player <target> and free-text branches plus usage fallbacks.
 * The self handlers require the source entity to be a ServerPlayer. The other-player handlers
 * resolve the target selector, change its name, then notify both the source and the target. Every
 * success message starts with the prefix from createPrefix.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;
import fr.belretix.eryndorrpcore.profile.ProfileService;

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
public final class SetNameCommand {

    /**
     * Public so it can be read from outside this class; registered with REQUIRED_OP_LEVEL before
     * the command tree is built.
     */
    public static final String PERMISSION = "eryndorrp.setname";
    public static final int REQUIRED_OP_LEVEL = 2;

    private SetNameCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // Enregistre la permission avec son niveau requis
        CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);
        
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Brigadier picks a matching literal before an argument, so a first word of reset or
        // player always takes those branches. /setname reset resets, and /setname player Bob looks
        // up a player named Bob instead of naming the caller. The same applies to reset after
        // <target>. With no text at all, the root node runs showUsage.
        dispatcher.register(
                Commands.literal("setname")
                        .requires(source -> CommandPermissionProcedure.hasPermission(source, PERMISSION))

                        // /setname reset
                        .then(Commands.literal("reset")
                                .executes(SetNameCommand::executeResetSelf)
                        )

                        // /setname player <target>...
                        .then(Commands.literal("player")
                                .then(Commands.argument("target", EntityArgument.player())

                                        // /setname player <target> reset
                                        .then(Commands.literal("reset")
                                                .executes(SetNameCommand::executeResetOther)
                                        )
                                        // /setname player <target> <name...>
                                        .then(Commands.argument("target_name", StringArgumentType.greedyString())
                                                .executes(SetNameCommand::executeSetOther)
                                        )
                                        // Si aucune autre branche ne correspond après <target> → usage
                                        .executes(SetNameCommand::showUsageTarget)
                                )
                        )

                        // /setname <name...>
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(SetNameCommand::executeSetSelf)
                        )

                        // /setname (sans args) → usage
                        .executes(SetNameCommand::showUsage)
        );
    }

    /**
     * Prints every accepted form and returns 0, so the command is reported as failed.
     */
    private static int showUsage(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.sendFailure(
                Component.literal("⚠ ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal("Utilisation : ").withStyle(ChatFormatting.RED, ChatFormatting.BOLD))
                        .append(Component.literal("/setname <nom rp>").withStyle(ChatFormatting.WHITE))
                        .append(Component.literal(" ou ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal("/setname reset").withStyle(ChatFormatting.WHITE))
                        .append(Component.literal("\n   Pour un autre joueur : ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal("/setname player <joueur> <nom rp>").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(" ou ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal("/setname player <joueur> reset").withStyle(ChatFormatting.YELLOW))
        );
        return 0;
    }

    /**
     * Fallback for /setname player <target> with nothing after it. It resolves the target only to
     * put its scoreboard name in the hint, and prints Joueur introuvable when the selector matches
     * no player.
     */
    private static int showUsageTarget(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer target = EntityArgument.getPlayer(context, "target");
            context.getSource().sendFailure(
                    Component.literal("⚠ ").withStyle(ChatFormatting.GOLD)
                            .append(Component.literal("Utilisation : /setname player " + target.getScoreboardName() + " <nom rp> ou reset").withStyle(ChatFormatting.RED))
            );
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Joueur introuvable.").withStyle(ChatFormatting.RED));
        }
        return 0;
    }

    /**
     * The source entity must be a ServerPlayer, so console and command block sources get the
     * failure message below. The name is trimmed before it is saved.
     */
    private static int executeSetSelf(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (source.getEntity() instanceof ServerPlayer player) {
            final String newName = StringArgumentType.getString(context, "name").trim();
            // A name made only of spaces trims to empty and falls back to the usage text,
            // returning 0 without changing the profile.
            if (newName.isEmpty()) {
                return showUsage(context);
            }
            ProfileService.setRoleplayName(player, newName);

            MutableComponent successMsg = createPrefix()
                    .append(Component.literal("Votre nom RP a été défini sur : ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(newName).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                    .append(Component.literal(".").withStyle(ChatFormatting.GRAY));
            player.sendSystemMessage(successMsg);
            return 1;
        }

        source.sendFailure(Component.literal("Cette commande ne peut être exécutée que par un joueur.").withStyle(ChatFormatting.RED));
        return 0;
    }

    private static int executeResetSelf(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (source.getEntity() instanceof ServerPlayer player) {
            ProfileService.resetRoleplayName(player);
            // The name is read back after the reset so the message shows whatever ProfileService
            // now reports as active, instead of a fixed default.
            String currentRpName = ProfileService.getRoleplayName(player);

            MutableComponent resetMsg = createPrefix()
                    .append(Component.literal("Votre nom RP a été réinitialisé (actif : ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(currentRpName).withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(").").withStyle(ChatFormatting.GRAY));
            player.sendSystemMessage(resetMsg);
            return 1;
        }

        source.sendFailure(Component.literal("Cette commande ne peut être exécutée que par un joueur.").withStyle(ChatFormatting.RED));
        return 0;
    }

    /**
     * Resolves the target first; a selector that matches no online player returns 0 before the
     * name argument is read.
     */
    private static int executeSetOther(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        ServerPlayer target;
        try {
            target = EntityArgument.getPlayer(context, "target");
        } catch (Exception e) {
            source.sendFailure(Component.literal("Joueur introuvable.").withStyle(ChatFormatting.RED));
            return 0;
        }

        String newName = StringArgumentType.getString(context, "target_name").trim();
        // Blank names go to showUsageTarget, which resolves the target again to build its hint and
        // returns 0.
        if (newName.isEmpty()) {
            return showUsageTarget(context);
        }
        ProfileService.setRoleplayName(target, newName);

        MutableComponent successMsg = createPrefix()
                .append(Component.literal("Le nom RP de ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(target.getScoreboardName()).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" a été défini sur : ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(newName).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                .append(Component.literal(".").withStyle(ChatFormatting.GRAY));
        // The source and the target each get their own message; when a player targets themselves,
        // both arrive in the same chat.
        source.sendSystemMessage(successMsg);

        MutableComponent notifyTarget = createPrefix()
                .append(Component.literal("Votre nom RP a été défini sur : ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(newName).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                .append(Component.literal(" par un membre du staff.").withStyle(ChatFormatting.GRAY));
        target.sendSystemMessage(notifyTarget);

        return 1;
    }

    /**
     * Same order as executeResetSelf: reset, read back the active name, then report it to both the
     * source and the target.
     */
    private static int executeResetOther(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        ServerPlayer target;
        try {
            target = EntityArgument.getPlayer(context, "target");
        } catch (Exception e) {
            source.sendFailure(Component.literal("Joueur introuvable.").withStyle(ChatFormatting.RED));
            return 0;
        }

        ProfileService.resetRoleplayName(target);
        String currentRpName = ProfileService.getRoleplayName(target);

        MutableComponent resetMsg = createPrefix()
                .append(Component.literal("Le nom RP de ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(target.getScoreboardName()).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" a été réinitialisé (actif : ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(currentRpName).withStyle(ChatFormatting.GREEN))
                .append(Component.literal(").").withStyle(ChatFormatting.GRAY));
        source.sendSystemMessage(resetMsg);

        MutableComponent notifyTarget = createPrefix()
                .append(Component.literal("Votre nom RP a été réinitialisé par un membre du staff (actif : ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(currentRpName).withStyle(ChatFormatting.GREEN))
                .append(Component.literal(").").withStyle(ChatFormatting.GRAY));
        target.sendSystemMessage(notifyTarget);

        return 1;
    }

    // Préfixe des messages, sans icône
    private static MutableComponent createPrefix() {
        // A new component is built on every call because append modifies the component it is
        // called on; a shared prefix would keep the text of every earlier message.
        return Component.literal("[SETNAME] ")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);
    }
}
