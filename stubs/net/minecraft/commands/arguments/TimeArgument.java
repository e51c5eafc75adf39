// Stand-in for Minecraft's TimeArgument (plain version for running the mod without the game):
// a duration in ticks, written as a number with an optional unit (t ticks, s seconds, d days).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.SharedSuggestionProvider;

/**
 * No getExamples override, so Brigadier's default empty list is returned, unlike the game's class,
 * which lists examples such as 0d and 0s.
 */
public class TimeArgument implements ArgumentType<Integer> {
    private static final SimpleCommandExceptionType ERROR_INVALID_UNIT = new SimpleCommandExceptionType(new LiteralMessage("Invalid unit"));
    private static final Dynamic2CommandExceptionType ERROR_TICK_COUNT_TOO_LOW = new Dynamic2CommandExceptionType(
            (found, min) -> new LiteralMessage("The tick count must not be less than " + min + ", found " + found));

    private final int minimum;

    private TimeArgument(int minimum) {
        this.minimum = minimum;
    }

    public static TimeArgument time() {
        return new TimeArgument(0);
    }

    public static TimeArgument time(int minimum) {
        return new TimeArgument(minimum);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        float value = reader.readFloat();
        String unit = reader.readUnquotedString();
        int factor;
        switch (unit) {
            case "", "t" -> factor = 1;
            case "s" -> factor = 20;
            case "d" -> factor = 24000;
            default -> throw ERROR_INVALID_UNIT.createWithContext(reader);
        }
        int ticks = Math.round(value * factor);
        if (ticks < minimum) {
            throw ERROR_TICK_COUNT_TOO_LOW.createWithContext(reader, ticks, minimum);
        }
        return ticks;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        StringReader reader = new StringReader(builder.getRemaining());
        try {
            reader.readFloat();
        } catch (CommandSyntaxException e) {
            return builder.buildFuture();
        }
        return SharedSuggestionProvider.suggest(List.of("t", "s", "d"), builder.createOffset(builder.getStart() + reader.getCursor()));
    }
}
