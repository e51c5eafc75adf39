// Stand-in for Minecraft's Commands (plain version for running the mod without the game): the server's
// command dispatcher with the few vanilla commands the mod builds on (/weather, which the mod extends
// with /weather blood; /gamerule, which switches the mod's game rules), and performPrefixedCommand, which runs a typed line and reports failures to
// the source as the game does.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogManager.getLogger();
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the vanilla commands only; the server posts RegisterCommandsEvent itself afterwards. */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        // The selection and context are ignored here; Minecraft's constructor registers every
        // vanilla command and skips some by selection.
        registerWeather(dispatcher);
        registerGameRule(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            reportSyntaxError(source, e);
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            String detail = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            // Minecraft shows the exception message as hover text on this failure; here it only
            // reaches the debug log below.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            LOGGER.debug("Command failure detail: {}", detail);
        }
    }

    /** Sends the error and, when known, the typed text up to the error followed by {@code <--[HERE]}. */
    public static void reportSyntaxError(CommandSourceStack source, CommandSyntaxException e) {
        source.sendFailure(fromMessage(e.getRawMessage()));
        String input = e.getInput();
        if (input != null && e.getCursor() >= 0) {
            int cursor = Math.min(input.length(), e.getCursor());
            // Minecraft also gives this line a click event that puts the typed command back into
            // chat; none is set here.
            MutableComponent context = Component.empty().withStyle(ChatFormatting.GRAY);
            if (cursor > 10) {
                context.append("...");
            }
            context.append(input.substring(Math.max(0, cursor - 10), cursor));
            if (cursor < input.length()) {
                context.append(Component.literal(input.substring(cursor)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
            }
            context.append(Component.literal("<--[HERE]").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
            source.sendFailure(context);
        }
    }

    private static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }

    private static void registerWeather(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(literal("weather")
                .requires(source -> source.hasPermission(LEVEL_GAMEMASTERS))
                .then(literal("clear")
                        .executes(c -> setWeather(c.getSource(), -1, false, false))
                        .then(argument("duration", TimeArgument.time(1))
                                .executes(c -> setWeather(c.getSource(), c.getArgument("duration", Integer.class), false, false))))
                .then(literal("rain")
                        .executes(c -> setWeather(c.getSource(), -1, true, false))
                        .then(argument("duration", TimeArgument.time(1))
                                .executes(c -> setWeather(c.getSource(), c.getArgument("duration", Integer.class), true, false))))
                .then(literal("thunder")
                        .executes(c -> setWeather(c.getSource(), -1, true, true))
                        .then(argument("duration", TimeArgument.time(1))
                                .executes(c -> setWeather(c.getSource(), c.getArgument("duration", Integer.class), true, true)))));
    }

    private static int setWeather(CommandSourceStack source, int time, boolean rain, boolean thunder) {
        ServerLevel level = source.getServer().overworld();
        // Every form samples the rain range here; Minecraft samples a rain delay for clear and a
        // thunder range for thunder.
        int duration = time == -1 ? ServerLevel.RAIN_DURATION.sample(level.getRandom()) : time;
        if (rain) {
            level.setWeatherParameters(0, duration, true, thunder);
        } else {
            level.setWeatherParameters(duration, 0, false, false);
        }
        String name = thunder ? "rain & thunder" : rain ? "rain" : "clear";
        source.sendSuccess(() -> Component.literal("Set the weather to " + name), true);
        return duration;
    }

    /** /gamerule RULE queries a rule registered so far, /gamerule RULE VALUE sets it (a boolean or an integer, as the rule is). */
    private static void registerGameRule(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> gamerule = literal("gamerule").requires(source -> source.hasPermission(LEVEL_GAMEMASTERS));
        GameRules.visitGameRuleTypes(new GameRules.GameRuleTypeVisitor() {
            @Override
            public void visitBoolean(GameRules.Key<GameRules.BooleanValue> key, GameRules.Type<GameRules.BooleanValue> type) {
                gamerule.then(gameRule(key, BoolArgumentType.bool()));
            }

            @Override
            public void visitInteger(GameRules.Key<GameRules.IntegerValue> key, GameRules.Type<GameRules.IntegerValue> type) {
                gamerule.then(gameRule(key, IntegerArgumentType.integer()));
            }
        });
        dispatcher.register(gamerule);
    }

    private static <T extends GameRules.Value<T>> LiteralArgumentBuilder<CommandSourceStack> gameRule(GameRules.Key<T> key, ArgumentType<?> valueType) {
        return literal(key.getId())
                .executes(c -> {
                    T value = c.getSource().getServer().getGameRules().getRule(key);
                    c.getSource().sendSuccess(() -> Component.literal("Gamerule " + key.getId() + " is currently set to: " + value), false);
                    return value.getCommandResult();
                })
                .then(argument("value", valueType).executes(c -> {
                    T value = c.getSource().getServer().getGameRules().getRule(key);
                    // The value goes through the argument's string form here; Minecraft sets it
                    // straight from the parsed argument.
                    value.setFromString(String.valueOf(c.getArgument("value", Object.class)), c.getSource().getServer());
                    c.getSource().sendSuccess(() -> Component.literal("Gamerule " + key.getId() + " is now set to: " + value), true);
                    return value.getCommandResult();
                }));
    }

    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        public final boolean includeIntegrated;
        public final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }
}
