/*
 * Registers the temperature admin command, whose add, addradius, remove and list subcommands
 * create, delete and show named temperature zones stored in the TemperatureWorldData of the
 * sender's current level. Each handler first repeats a permission check through
 * CommandPermissionProcedure.requirePermission and returns 0 if it fails, on top of the level 2
 * check on the root node. Both add paths parse the type with TemperatureType.fromString, reject
 * NONE, build a TemperatureZone tagged with the level's dimension and pass it to addZone. Cold
 * zones are shown in aqua and every other type in red.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;
import fr.belretix.eryndorrpcore.temperature.TemperatureType;
import fr.belretix.eryndorrpcore.temperature.TemperatureZone;
import fr.belretix.eryndorrpcore.world.TemperatureWorldData;

import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public class TemperatureCommand {

	private TemperatureCommand() {
	}

	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		// The root node requires vanilla permission level 2. The add branch ends at pos2 with an
		// optional timeCondition word that defaults to toujours when omitted. addradius takes a
		// centre and a radius limited to 1 to 500, remove suggests existing zone names, and list
		// takes no arguments.
		event.getDispatcher()
				.register((LiteralArgumentBuilder) Commands.literal("temperature")
						.requires(source -> source.hasPermission(2))

						.then(Commands.literal("add").then(Commands.argument("nom", StringArgumentType.word()).then(Commands
								.argument("type", StringArgumentType.word())
								.suggests((c, b) -> SharedSuggestionProvider.suggest(List.of("froid", "chaud", "cold", "hot"), b))
								.then(Commands.argument("pos1", BlockPosArgument.blockPos())
										.then(((RequiredArgumentBuilder) ((RequiredArgumentBuilder) Commands
												.argument("pos2", BlockPosArgument.blockPos())
												.executes(c -> executeAdd(c, "toujours")))
														.then(Commands.argument("timeCondition", StringArgumentType.word())
																.suggests((c, b) -> SharedSuggestionProvider.suggest(
																		List.of("jour", "nuit", "toujours"), b))
																.executes(c -> executeAdd(c,
																		StringArgumentType.getString(c, "timeCondition"))))
										).executes(c -> executeAdd(c, "toujours"))

								)
								)
						)))
								.then(Commands.literal("addradius").then(Commands.argument("nom", StringArgumentType.word()).then(Commands
										.argument("type", StringArgumentType.word())
										.suggests((c, b) -> SharedSuggestionProvider.suggest(List.of("froid", "chaud", "cold", "hot"), b))
										.then(Commands.argument("centre", BlockPosArgument.blockPos())
												.then(Commands.argument("rayon", IntegerArgumentType.integer(1, 500))
														.executes(TemperatureCommand::executeAddRadius)))
								)))

						.then(Commands.literal("remove").then(Commands.argument("nom", StringArgumentType.word())
								.suggests((c, b) -> {
									// Suggestions come from the zones of the level the sender is
									// in, so names stored in another level's data are not offered.
									ServerLevel level = c.getSource().getLevel();
									return SharedSuggestionProvider
											.suggest(TemperatureWorldData.get(level).getAllZones().stream()
													.map(TemperatureZone::getName), b);
								}).executes(TemperatureCommand::executeRemove)))

						.then(Commands.literal("list").executes(TemperatureCommand::executeList)));
	}

	/**
	 * timeCondition is the word typed after pos2, or toujours when it was left out; the
	 * suggestions offer jour, nuit and toujours, but any word is accepted and passed through
	 * unchanged.
	 */
	private static int executeAdd(CommandContext<CommandSourceStack> context, String timeCondition) {
		if (!CommandPermissionProcedure.requirePermission(context, "temperature", 2))
			return 0;

		String name = StringArgumentType.getString(context, "nom");
		String typeStr = StringArgumentType.getString(context, "type");
		TemperatureType type = TemperatureType.fromString(typeStr);

		// Type words that fromString maps to NONE abort here before any zone is stored, so this
		// command never creates a zone of type NONE.
		if (type == TemperatureType.NONE) {
			context.getSource().sendFailure(Component.literal("Type invalide! Choisissez 'froid' ou 'chaud'."));
			return 0;
		}

		BlockPos pos1 = net.minecraft.commands.arguments.coordinates.BlockPosArgument.getBlockPos(context, "pos1");
		BlockPos pos2 = net.minecraft.commands.arguments.coordinates.BlockPosArgument.getBlockPos(context, "pos2");
		ServerLevel level = context.getSource().getLevel();
		// The zone records the sender's dimension, which the list output later shows in brackets.
		ResourceLocation dim = level.dimension().location();

		TemperatureWorldData data = TemperatureWorldData.get(level);
		// No name check happens here, so any handling of a duplicate name lies with addZone.
		data.addZone(new TemperatureZone(name, type, dim, pos1, pos2, timeCondition));

		// Only COLD gets aqua; HOT and any other non-NONE type fall back to red.
		ChatFormatting color = (type == TemperatureType.COLD) ? ChatFormatting.AQUA : ChatFormatting.RED;
		context.getSource()
				.sendSystemMessage(Component.literal("Zone de temperature '")
						.append(Component.literal(name).withStyle(ChatFormatting.YELLOW))
						.append("' (" + type.getDisplayName() + ") ajoutée !").withStyle(color));
		return 1;
	}

	private static int executeAddRadius(CommandContext<CommandSourceStack> context) {
		if (!CommandPermissionProcedure.requirePermission(context, "temperature", 2))
			return 0;

		String name = StringArgumentType.getString(context, "nom");
		String typeStr = StringArgumentType.getString(context, "type");
		TemperatureType type = TemperatureType.fromString(typeStr);

		if (type == TemperatureType.NONE) {
			context.getSource().sendFailure(Component.literal("Type invalide! Choisissez 'froid' ou 'chaud'."));
			return 0;
		}

		BlockPos centre = net.minecraft.commands.arguments.coordinates.BlockPosArgument.getBlockPos(context, "centre");
		int rayon = IntegerArgumentType.getInteger(context, "rayon");
		ServerLevel level = context.getSource().getLevel();
		ResourceLocation dim = level.dimension().location();

		// The radius form becomes an axis-aligned cube: centre (10, 64, -5) with rayon 3 gives
		// corners (7, 61, -8) and (13, 67, -2), the same two-corner shape the add form stores.
		BlockPos pos1 = centre.offset(-rayon, -rayon, -rayon);
		BlockPos pos2 = centre.offset(rayon, rayon, rayon);

		TemperatureWorldData data = TemperatureWorldData.get(level);
		// Radius zones always use toujours, because this branch has no time condition argument.
		data.addZone(new TemperatureZone(name, type, dim, pos1, pos2, "toujours"));

		ChatFormatting color = (type == TemperatureType.COLD) ? ChatFormatting.AQUA : ChatFormatting.RED;
		context.getSource()
				.sendSystemMessage(Component.literal("Zone de temperature (rayon " + rayon + ") '")
						.append(Component.literal(name).withStyle(ChatFormatting.YELLOW))
						.append("' (" + type.getDisplayName() + ") ajoutée !").withStyle(color));
		return 1;
	}

	private static int executeRemove(CommandContext<CommandSourceStack> context) {
		if (!CommandPermissionProcedure.requirePermission(context, "temperature", 2))
			return 0;

		String name = StringArgumentType.getString(context, "nom");
		ServerLevel level = context.getSource().getLevel();
		TemperatureWorldData data = TemperatureWorldData.get(level);

		// The boolean from removeZone decides between the green success message with result 1 and
		// the red failure message with result 0.
		if (data.removeZone(name)) {
			context.getSource().sendSystemMessage(Component.literal("Zone'")
					.append(Component.literal(name).withStyle(ChatFormatting.YELLOW)).append("' supprimée !")
					.withStyle(ChatFormatting.GREEN));
			return 1;
		} else {
			context.getSource().sendFailure(Component.literal("Zone'")
					.append(Component.literal(name).withStyle(ChatFormatting.YELLOW)).append("' introuvable !")
					.withStyle(ChatFormatting.RED));
			return 0;
		}
	}

	private static int executeList(CommandContext<CommandSourceStack> context) {
		if (!CommandPermissionProcedure.requirePermission(context, "temperature", 2))
			return 0;

		ServerLevel level = context.getSource().getLevel();
		TemperatureWorldData data = TemperatureWorldData.get(level);
		Collection<TemperatureZone> zones = data.getAllZones();

		// An empty list still counts as success with result 1, unlike the populated case, whose
		// result is the zone count.
		if (zones.isEmpty()) {
			context.getSource().sendSystemMessage(
					Component.literal("Aucune zone de temperature définie.").withStyle(ChatFormatting.RED));
			return 1;
		}

		context.getSource().sendSystemMessage(
				Component.literal("=== Zones de temperature (" + zones.size() + ") ===").withStyle(ChatFormatting.GRAY));
		for (TemperatureZone zone : zones) {
			ChatFormatting typeColor = (zone.getType() == TemperatureType.COLD) ? ChatFormatting.AQUA : ChatFormatting.RED;
			context.getSource().sendSystemMessage(Component.literal("- ")
					.append(Component.literal(zone.getName()).withStyle(ChatFormatting.WHITE)).append(" : ")
					.append(Component.literal(zone.getType().getDisplayName()).withStyle(typeColor))
					.append(" [" + zone.getDimension().toString() + "]"));
		}
		// The command result is the number of zones, so listing 3 zones yields 3, which execute
		// store or command blocks can read.
		return zones.size();
	}
}
