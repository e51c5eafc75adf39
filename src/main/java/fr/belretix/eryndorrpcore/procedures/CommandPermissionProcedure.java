package fr.belretix.eryndorrpcore.procedures;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Named permission nodes, each with the operator level it requires. Nodes are registered by the
 * mod's constructor and by the commands themselves; a node that was never registered requires the
 * highest level, so a misspelt node never opens a command to everyone.
 */
public final class CommandPermissionProcedure {
	private static final Logger LOGGER = LogManager.getLogger(CommandPermissionProcedure.class);
	private static final int UNREGISTERED_LEVEL = 4;
	/**
	 * Registration and lookups may run on different threads; a null node throws on lookup.
	 */
	private static final Map<String, Integer> PERMISSIONS = new ConcurrentHashMap<>();

	private CommandPermissionProcedure() {
	}

	/** Registers a node, or changes the level of a node that is already registered. */
	public static void registerPermission(String node, int level) {
		// The last registration of a node wins.
		PERMISSIONS.put(node, level);
	}

	public static boolean hasPermission(CommandSourceStack source, String node) {
		// Levels are the vanilla operator levels, from 0 for everyone up to 4.
		return source.hasPermission(PERMISSIONS.getOrDefault(node, UNREGISTERED_LEVEL));
	}

	public static boolean hasPermission(ServerPlayer player, String node) {
		return player.hasPermissions(PERMISSIONS.getOrDefault(node, UNREGISTERED_LEVEL));
	}

	/**
	 * Checks a node for the command's source, with the given level when the node was never
	 * registered, and tells the source why when it is refused.
	 */
	public static boolean requirePermission(CommandContext<CommandSourceStack> context, String node, int defaultLevel) {
		CommandSourceStack source = context.getSource();
		// Unlike hasPermission, an unregistered node here uses the caller's defaultLevel, not 4.
		if (source.hasPermission(PERMISSIONS.getOrDefault(node, defaultLevel)))
			return true;
		source.sendFailure(Component.literal("Vous n'avez pas la permission d'utiliser cette commande (" + node + ")."));
		return false;
	}

	@SubscribeEvent
	public static void onServerStarted(ServerStartedEvent event) {
		// Counts only the nodes registered by the time the server has started.
		LOGGER.info("{} permission nodes registered", PERMISSIONS.size());
	}
}
