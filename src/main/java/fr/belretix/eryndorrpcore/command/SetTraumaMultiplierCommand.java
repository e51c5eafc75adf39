/*
 * Registers the settraumamultiplier command, which takes an integer from 1 to 20 and hands it,
 * together with the server, to HeadTraumaTracker.setComaTolerance before echoing the new value
 * back to the sender.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public class SetTraumaMultiplierCommand {
	private static final String PERMISSION = "eryndorrp.settraumamultiplier";
	private static final int REQUIRED_OP_LEVEL = 2;

	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		// The node is registered with operator level 2 on each command registration event, before
		// the requires check below looks up the same node.
		CommandPermissionProcedure.registerPermission(PERMISSION, REQUIRED_OP_LEVEL);

		event.getDispatcher()
				.register(Commands.literal("settraumamultiplier")
						.requires(cs -> CommandPermissionProcedure.hasPermission(cs, PERMISSION))

						.then(Commands.argument("multiplier", IntegerArgumentType.integer(1, 20))
								.executes(SetTraumaMultiplierCommand::execute)));
	}

	private static int execute(CommandContext<CommandSourceStack> context) {
		// Brigadier already rejected any number outside 1 to 20 while parsing, so value is always
		// in that range here.
		int value = IntegerArgumentType.getInteger(context, "multiplier");
		HeadTraumaTracker.setComaTolerance(value, context.getSource().getServer());
		context.getSource().sendSystemMessage(Component.literal("Le multiplicateur de trauma est maintenant: " + value));
		return 1;
	}
}
