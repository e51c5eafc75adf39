/*
 * Handles a /roll chat command that either draws one number from a range or sums dice written as
 * NdS with an optional modifier. Brigadier sends a bare call, a one-word call or a
 * word-plus-integer call to three entry points. Each entry point first passes a per-player
 * cooldown kept in a shared concurrent map, then hands off to the range roller or the dice roller.
 * Both rollers colour the result against its maximum and show the roleplay name, with the account
 * name on hover. They send the line to nearby players, or to everyone when the source is not a
 * player, then send a staff-spy copy and echo the line to the console.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import fr.belretix.eryndorrpcore.config.EryndorRPCoreConfig;
import fr.belretix.eryndorrpcore.profile.ProfileService;
import fr.belretix.eryndorrpcore.system.StaffSpyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class RollCommand {
    /**
     * Anchored to the whole word: a count of 1–2 digits, then d or D, then 1–3 digits of sides,
     * then an optional signed modifier of 1–3 digits. For example, "2d6+3" yields the groups "2",
     * "6" and "+3". These digit limits keep every group far below int overflow.
     */
    private static final Pattern DICE_PATTERN = Pattern.compile("^(\\d{1,2})[dD](\\d{1,3})([+-]\\d{1,3})?$");

    /**
     * Holds the epoch-millisecond time of the last accepted roll for each non-staff player UUID.
     * Only checkCooldown reads or writes it.
     */
    private static final Map<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();
    private static final long COOLDOWN_MS = 5000; // 5 secondes non-staff

    private RollCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The first argument is a word rather than an integer so that it can hold dice notation or
        // a number. The two-argument branch parses it back to an int.
        dispatcher.register(Commands.literal("roll")
                .requires(source -> source.hasPermission(0))
                .executes(context -> executeDefaultRoll(context.getSource()))
                .then(Commands.argument("param1", StringArgumentType.word())
                        .executes(context -> executeSingleParamRoll(context.getSource(), StringArgumentType.getString(context, "param1")))
                        .then(Commands.argument("param2", IntegerArgumentType.integer())
                                .executes(context -> {
                                    String minText = StringArgumentType.getString(context, "param1");
                                    int max = IntegerArgumentType.getInteger(context, "param2");
                                    try {
                                        // Input such as "2d6 10" fails here and shows usage. The
                                        // cooldown is not consumed on this path, because
                                        // checkCooldown runs only inside executeMinMaxRoll.
                                        int min = Integer.parseInt(minText);
                                        return executeMinMaxRoll(context.getSource(), min, max);
                                    } catch (NumberFormatException e) {
                                        context.getSource().sendFailure(Component.literal("Utilisation : /roll [max], /roll [min] [max] ou /roll [NdS]").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                })
                        )
                )
        );
    }

    /**
     * Returns true to let the roll go ahead. Non-player sources and players with permission level
     * 2 or higher always pass. The time is stored only on acceptance, so a refused try does not
     * extend the wait. For example, a roll at 0 ms, a refused try at 3000 ms and an accepted roll
     * at 5000 ms, since 5000 < 5000 is false. An accepted check is consumed even if the roll is
     * later rejected as invalid.
     */
    private static boolean checkCooldown(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            if (player.hasPermissions(2)) {
                return true; // Le staff n'a pas de cooldown
            }

            UUID uuid = player.getUUID();
            long now = System.currentTimeMillis();
            Long last = COOLDOWNS.get(uuid);
            if (last != null && (now - last) < COOLDOWN_MS) {
                source.sendFailure(Component.literal("Le cooldown entre chaque roll est de cinq secondes.").withStyle(ChatFormatting.RED));
                return false;
            }
            COOLDOWNS.put(uuid, now);
        }
        return true;
    }

    private static int executeDefaultRoll(CommandSourceStack source) {
        // Rolls from 1 to the configured maximum. The label shows the maximum alone.
        if (!checkCooldown(source)) return 0;
        int defaultMax = EryndorRPCoreConfig.ROLL_DEFAULT_MAX.get();
        return executeMinMaxRollInternal(source, 1, defaultMax, String.valueOf(defaultMax));
    }

    private static int executeSingleParamRoll(CommandSourceStack source, String param) {
        if (!checkCooldown(source)) return 0;

        // Dice notation is tried first. A plain "100" has no d, so it falls through to the integer
        // parse, and so does "d6", which lacks a count.
        Matcher matcher = DICE_PATTERN.matcher(param);
        if (matcher.matches()) {
            int count = Integer.parseInt(matcher.group(1));
            int sides = Integer.parseInt(matcher.group(2));
            int modifier = 0;
            if (matcher.group(3) != null) {
                modifier = Integer.parseInt(matcher.group(3));
            }
            return executeDiceRoll(source, param, count, sides, modifier);
        }

        // Tenter de parser comme un simple nombre [max]
        try {
            int max = Integer.parseInt(param);
            // Zero or negative input still works through the normalisation below. For example,
            // "/roll -5" becomes the range -5..1.
            return executeMinMaxRollInternal(source, 1, max, String.valueOf(max));
        } catch (NumberFormatException e) {
            source.sendFailure(Component.literal("Paramètre invalide. Utilisez un nombre (ex: /roll 100) ou des dés (ex: /roll 2d6).").withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int executeMinMaxRoll(CommandSourceStack source, int min, int max) {
        if (!checkCooldown(source)) return 0;
        // The label is built from the values as typed, before any swap. So "/roll 10 1" rolls
        // 1..10 but is labelled "10-1".
        return executeMinMaxRollInternal(source, min, max, min + "-" + max);
    }

    private static int executeMinMaxRollInternal(CommandSourceStack source, int min, int max, String rangeLabel) {
        // Puts the bounds in ascending order so the span passed to nextInt is not negative.
        if (min > max) {
            int temp = min;
            min = max;
            max = temp;
        }
        // Equal bounds are widened by one so a real draw remains. For example, 5..5 becomes 5..6.
        if (min == max) {
            max = min + 1;
        }

        Random random = getRandom(source);
        // Adding one makes the upper bound inclusive. For 1..20, nextInt(20) gives 0..19, so the
        // result is 1..20.
        int result = min + random.nextInt((max - min) + 1);

        String rpName = getRpName(source);
        String realName = getRealName(source);
        ServerPlayer sender = getSenderPlayer(source);

        // Palette de couleurs
        ChatFormatting resultColor;
        boolean isBold = false;
        // The thresholds scale with max, not with the span. For 1..20, 18 or more is bold green,
        // 10–17 is yellow, 2 or less is bold red, and 3–9 is plain red.
        if (result >= max * 0.9) {
            resultColor = ChatFormatting.GREEN;
            isBold = true;
        } else if (result >= max * 0.5) {
            resultColor = ChatFormatting.YELLOW;
            isBold = false;
        } else if (result <= max * 0.1) {
            resultColor = ChatFormatting.RED;
            isBold = true;
        } else {
            resultColor = ChatFormatting.RED;
            isBold = false;
        }

        // Survol RP
        MutableComponent hoverText = Component.literal("Pseudo: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(realName).withStyle(ChatFormatting.WHITE));
        // Players see the roleplay name and can hover over it to read the account name.
        MutableComponent nameComponent = Component.literal(rpName)
                .withStyle(style -> style.withColor(ChatFormatting.YELLOW)
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText)));

        MutableComponent resultComponent = Component.literal(String.valueOf(result)).withStyle(resultColor);
        if (isBold) {
            // Adds bold to the same component that was already coloured.
            resultComponent.withStyle(ChatFormatting.BOLD);
        }

        MutableComponent message = Component.literal("[ROLL] ").withStyle(ChatFormatting.GOLD)
                .append(nameComponent)
                .append(Component.literal(" lance un dé (" + rangeLabel + ") : ").withStyle(ChatFormatting.GRAY))
                .append(resultComponent);

        // Diffusion locale ou globale
        double range = EryndorRPCoreConfig.RP_COMMAND_RANGE.get();
        // For a player sender, only players in the same level within range receive the line.
        // Squared distances are compared, which avoids a square root, and the sender matches at
        // distance zero.
        if (sender != null) {
            Vec3 senderPos = sender.position();
            double rangeSq = range * range;
            for (ServerPlayer player : sender.serverLevel().players()) {
                if (player.distanceToSqr(senderPos) <= rangeSq) {
                    player.sendSystemMessage(message);
                }
            }
        } else {
            // A non-player source has no position, so every online player receives the line.
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                player.sendSystemMessage(message);
            }
        }

        // Message StaffSpy pour les personnes hors de portée
        MutableComponent spyResultComponent = Component.literal(String.valueOf(result)).withStyle(resultColor);
        if (isBold) {
            spyResultComponent.withStyle(ChatFormatting.BOLD);
        }

        MutableComponent spyMessage = Component.literal("[STAFFSPY] ").withStyle(ChatFormatting.DARK_RED)
                .append(Component.literal("/roll ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(realName).withStyle(ChatFormatting.WHITE));
        // The roleplay name is added in brackets only when it differs from the account name. For
        // the console the two are equal.
        if (!rpName.equals(realName)) {
            spyMessage.append(Component.literal(" (" + rpName + ")").withStyle(ChatFormatting.DARK_GRAY));
        }
        // The value after "max=" is the range label, so it can read "100" or "10-1".
        spyMessage.append(Component.literal(" : ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("max=").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(rangeLabel).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(", résultat=").withStyle(ChatFormatting.GRAY))
                .append(spyResultComponent);

        if (sender != null) {
            // A player sender passes its own position and the same range used for the local
            // broadcast. Other sources pass no player.
            StaffSpyManager.broadcastStaffSpyOutOfRange(source.getServer(), sender, range, spyMessage);
        } else {
            StaffSpyManager.broadcastStaffSpy(source.getServer(), null, spyMessage);
        }

        // Envoyer aussi à la console
        source.getServer().sendSystemMessage(message);

        // Returns the rolled value as the command result, so a legitimate roll of 0 and a refusal
        // both return 0.
        return result;
    }

    private static int executeDiceRoll(CommandSourceStack source, String notation, int count, int sides, int modifier) {
        // The pattern already caps count at 99 and sides at 999. The checks that can actually
        // reject input are count 0, count 51–99, and sides 0.
        if (count <= 0 || sides <= 0 || count > 50 || sides > 1000) {
            source.sendFailure(Component.literal("Nombre de dés ou de faces hors limites.").withStyle(ChatFormatting.RED));
            return 0;
        }

        Random random = getRandom(source);
        List<Integer> rolls = new ArrayList<>();
        int sum = 0;
        for (int i = 0; i < count; i++) {
            // Each die gives 1..sides inclusive.
            int roll = 1 + random.nextInt(sides);
            rolls.add(roll);
            sum += roll;
        }
        int total = sum + modifier;
        // The highest possible total includes the modifier. For example, 2d6-3 gives a maximum of
        // 9.
        int maxPossible = (count * sides) + modifier;

        String rpName = getRpName(source);
        String realName = getRealName(source);
        ServerPlayer sender = getSenderPlayer(source);

        // Palette de couleurs
        ChatFormatting resultColor;
        boolean isBold = false;
        // For 3d6 the maximum is 18. Totals of 17–18 are bold green and 9–16 are yellow. Bold red
        // needs 1.8 or less, which cannot happen with a minimum of 3, so 3–8 are plain red. With
        // negative totals, such as 1d4-5 rolling 1, the total is -4 against a maximum of -1, which
        // lands on bold red.
        if (total >= maxPossible * 0.9) {
            resultColor = ChatFormatting.GREEN;
            isBold = true;
        } else if (total >= maxPossible * 0.5) {
            resultColor = ChatFormatting.YELLOW;
            isBold = false;
        } else if (total <= maxPossible * 0.1) {
            resultColor = ChatFormatting.RED;
            isBold = true;
        } else {
            resultColor = ChatFormatting.RED;
            isBold = false;
        }

        // Builds the shown breakdown. For 2d6-1 with rolls 4 and 2, it reads "4 + 2 - 1", with a
        // negative modifier written as minus its absolute value.
        StringBuilder detailBuilder = new StringBuilder();
        for (int i = 0; i < rolls.size(); i++) {
            if (i > 0) detailBuilder.append(" + ");
            detailBuilder.append(rolls.get(i));
        }
        if (modifier > 0) {
            detailBuilder.append(" + ").append(modifier);
        } else if (modifier < 0) {
            detailBuilder.append(" - ").append(Math.abs(modifier));
        }

        // Survol RP
        MutableComponent hoverText = Component.literal("Pseudo: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(realName).withStyle(ChatFormatting.WHITE));
        MutableComponent nameComponent = Component.literal(rpName)
                .withStyle(style -> style.withColor(ChatFormatting.YELLOW)
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText)));

        MutableComponent resultComponent = Component.literal(String.valueOf(total)).withStyle(resultColor);
        if (isBold) {
            resultComponent.withStyle(ChatFormatting.BOLD);
        }

        // The notation is lowercased, so "2D6" is shown as "2d6".
        MutableComponent message = Component.literal("[ROLL] ").withStyle(ChatFormatting.GOLD)
                .append(nameComponent)
                .append(Component.literal(" lance " + notation.toLowerCase() + " (" + detailBuilder + ") : ").withStyle(ChatFormatting.GRAY))
                .append(resultComponent);

        // Diffusion locale ou globale
        double range = EryndorRPCoreConfig.RP_COMMAND_RANGE.get();
        if (sender != null) {
            Vec3 senderPos = sender.position();
            double rangeSq = range * range;
            for (ServerPlayer player : sender.serverLevel().players()) {
                if (player.distanceToSqr(senderPos) <= rangeSq) {
                    player.sendSystemMessage(message);
                }
            }
        } else {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                player.sendSystemMessage(message);
            }
        }

        // Message StaffSpy
        MutableComponent spyResultComponent = Component.literal(String.valueOf(total)).withStyle(resultColor);
        if (isBold) {
            spyResultComponent.withStyle(ChatFormatting.BOLD);
        }

        MutableComponent spyMessage = Component.literal("[STAFFSPY] ").withStyle(ChatFormatting.DARK_RED)
                .append(Component.literal("/roll ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(realName).withStyle(ChatFormatting.WHITE));
        if (!rpName.equals(realName)) {
            spyMessage.append(Component.literal(" (" + rpName + ")").withStyle(ChatFormatting.DARK_GRAY));
        }
        // The spy line shows the notation and the total but not the individual dice.
        spyMessage.append(Component.literal(" : ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("dés=").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(notation.toLowerCase()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(", résultat=").withStyle(ChatFormatting.GRAY))
                .append(spyResultComponent);

        if (sender != null) {
            StaffSpyManager.broadcastStaffSpyOutOfRange(source.getServer(), sender, range, spyMessage);
        } else {
            StaffSpyManager.broadcastStaffSpy(source.getServer(), null, spyMessage);
        }

        // Envoyer aussi à la console
        source.getServer().sendSystemMessage(message);

        // Returns the total after the modifier, which can be zero or negative.
        return total;
    }

    /**
     * For a player, the player's entity random supplies the seed for a fresh java.util.Random on
     * each roll. Other sources get an unseeded Random.
     */
    private static Random getRandom(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return new Random(player.getRandom().nextLong());
        }
        return new Random();
    }

    /**
     * Players get their roleplay name from ProfileService. Other sources fall back to their text
     * name, which matches getRealName for them.
     */
    private static String getRpName(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return ProfileService.getRoleplayName(player);
        }
        return source.getTextName();
    }

    private static String getRealName(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return player.getScoreboardName();
        }
        return source.getTextName();
    }

    /**
     * Returns null for non-player sources. The rollers use that null to choose the server-wide
     * broadcast and the spy call with no player.
     */
    private static ServerPlayer getSenderPlayer(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return player;
        }
        return null;
    }
}
