/*
 * Builds the /deposit command tree for Brigadier and holds its handlers. Every handler works on
 * one of two things: the shared GlobalResourceData looked up from the server on each call, or
 * empty deposit blocks found by scanning loaded chunks around the caller. The info branch is open
 * to everyone; the reset, status, gui, admin and global branches need permission level 2. Setting
 * handlers write one value, report it and return 1, while the reset, status and list handlers
 * return how many empty deposits they found or regenerated. The reset, status and list scans share
 * one pattern: a block radius becomes a chunk square, and each block-entity position in a loaded
 * chunk is filtered by distance and by MiningServerHandler.isEmptyDeposit.
 */
package fr.belretix.eryndorrpressources.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import fr.belretix.eryndorrpressources.block.entity.EmptyDepositBlockEntity;
import fr.belretix.eryndorrpressources.mining.GlobalResourceData;
import fr.belretix.eryndorrpressources.mining.GlobalResourceServerHandler;
import fr.belretix.eryndorrpressources.mining.MiningServerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Stateless holder of static command handlers; the only state it reads or writes lives in
 * GlobalResourceData and in the world.
 */
public class DepositCommand {

    /**
     * Hands the dispatcher from the registration event to register, so the whole tree is added
     * whenever the event fires.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A requires check on a literal gates all of its children, so every admin and global
        // sub-branch needs level 2 without repeating it. Several paths lead to the same handler:
        // admin, admin status, admin dashboard, global and global status all open the dashboard.
        // The global branch duplicates the admin reserve and recovery setters. Radius defaults are
        // 50 for reset and status and 100 for list, and the argument types reject values outside
        // 1..500 or 1..2000 before any handler runs.
        dispatcher.register(Commands.literal("deposit")
                .then(Commands.literal("info")
                        .requires(source -> source.hasPermission(0))
                        .executes(context -> executePublicInfo(context.getSource()))
                )
                .then(Commands.literal("reset")
                        .requires(source -> source.hasPermission(2)) // Permission 2 (Operator)
                        .executes(context -> executeReset(context.getSource(), 50))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 500))
                                .executes(context -> executeReset(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))
                        )
                )
                .then(Commands.literal("status")
                        .requires(source -> source.hasPermission(2)) // Permission 2 (Operator)
                        .executes(context -> executeStatus(context.getSource(), 50))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 500))
                                .executes(context -> executeStatus(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))
                        )
                )
                .then(Commands.literal("gui")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> executeOpenGui(context.getSource()))
                )
                .then(Commands.literal("admin")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> executeAdminDashboard(context.getSource()))
                        .then(Commands.literal("gui")
                                .executes(context -> executeOpenGui(context.getSource()))
                        )
                        .then(Commands.literal("status")
                                .executes(context -> executeAdminDashboard(context.getSource()))
                        )
                        .then(Commands.literal("dashboard")
                                .executes(context -> executeAdminDashboard(context.getSource()))
                        )
                        .then(Commands.literal("cooldown")
                                .executes(context -> executeCooldownInfo(context.getSource()))
                                .then(Commands.literal("get")
                                        .executes(context -> executeCooldownInfo(context.getSource()))
                                )
                                .then(Commands.literal("standard")
                                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                                                .executes(context -> executeSetStandardCooldown(context.getSource(), IntegerArgumentType.getInteger(context, "minutes")))
                                        )
                                )
                                .then(Commands.literal("red_cobalt")
                                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                                                .executes(context -> executeSetRedCobaltCooldown(context.getSource(), IntegerArgumentType.getInteger(context, "minutes")))
                                        )
                                )
                                .then(Commands.literal("max_multiplier")
                                        .then(Commands.argument("multiplier", DoubleArgumentType.doubleArg(1.0, 20.0))
                                                .executes(context -> executeSetMaxMultiplier(context.getSource(), DoubleArgumentType.getDouble(context, "multiplier")))
                                        )
                                )
                        )
                        .then(Commands.literal("reserve")
                                .then(Commands.literal("set")
                                        .then(Commands.argument("percent", DoubleArgumentType.doubleArg(0.0, 100.0))
                                                .executes(context -> executeGlobalSet(context.getSource(), DoubleArgumentType.getDouble(context, "percent")))
                                        )
                                )
                                .then(Commands.literal("add")
                                        .then(Commands.argument("percent", DoubleArgumentType.doubleArg(-100.0, 100.0))
                                                .executes(context -> executeGlobalAdd(context.getSource(), DoubleArgumentType.getDouble(context, "percent")))
                                        )
                                )
                                .then(Commands.literal("reset")
                                        .executes(context -> executeGlobalReset(context.getSource()))
                                )
                        )
                        .then(Commands.literal("recovery")
                                .then(Commands.literal("set")
                                        .then(Commands.argument("rate", DoubleArgumentType.doubleArg(0.0, 100.0))
                                                .executes(context -> executeGlobalRecovery(context.getSource(), DoubleArgumentType.getDouble(context, "rate")))
                                        )
                                )
                                .then(Commands.literal("trigger")
                                        .executes(context -> executeTriggerRecovery(context.getSource()))
                                )
                        )
                        .then(Commands.literal("depletion")
                                .executes(context -> executeDepletionInfo(context.getSource()))
                                .then(Commands.literal("get")
                                        .executes(context -> executeDepletionInfo(context.getSource()))
                                )
                                .then(Commands.literal("set")
                                        .then(Commands.argument("ore", StringArgumentType.word())
                                                .suggests((c, b) -> {
                                                    // These are only tab-completion hints:
                                                    // StringArgumentType.word accepts any single word,
                                                    // and it reaches setDepletionCost exactly as typed.
                                                    b.suggest("coal");
                                                    b.suggest("iron");
                                                    b.suggest("gold");
                                                    b.suggest("cobalt");
                                                    b.suggest("red_cobalt");
                                                    return b.buildFuture();
                                                })
                                                .then(Commands.argument("percent", DoubleArgumentType.doubleArg(0.0, 50.0))
                                                        .executes(context -> executeSetDepletion(context.getSource(), StringArgumentType.getString(context, "ore"), DoubleArgumentType.getDouble(context, "percent")))
                                                )
                                        )
                                )
                        )
                        .then(Commands.literal("freeze")
                                .executes(context -> executeToggleFreeze(context.getSource()))
                                .then(Commands.argument("state", BoolArgumentType.bool())
                                        .executes(context -> executeSetFreeze(context.getSource(), BoolArgumentType.getBool(context, "state")))
                                )
                        )
                        .then(Commands.literal("list")
                                .executes(context -> executeListEmptyDeposits(context.getSource(), 100))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 2000))
                                        .executes(context -> executeListEmptyDeposits(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))
                                )
                        )
                        .then(Commands.literal("regen_all")
                                .executes(context -> executeRegenAll(context.getSource()))
                        )
                )
                .then(Commands.literal("global")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> executeAdminDashboard(context.getSource()))
                        .then(Commands.literal("status")
                                .executes(context -> executeAdminDashboard(context.getSource()))
                        )
                        .then(Commands.literal("reset")
                                .executes(context -> executeGlobalReset(context.getSource()))
                        )
                        .then(Commands.literal("set")
                                .then(Commands.argument("percent", DoubleArgumentType.doubleArg(0.0, 100.0))
                                        .executes(context -> executeGlobalSet(context.getSource(), DoubleArgumentType.getDouble(context, "percent")))
                                )
                        )
                        .then(Commands.literal("add")
                                .then(Commands.argument("percent", DoubleArgumentType.doubleArg(-100.0, 100.0))
                                        .executes(context -> executeGlobalAdd(context.getSource(), DoubleArgumentType.getDouble(context, "percent")))
                                )
                        )
                        .then(Commands.literal("recovery")
                                .then(Commands.argument("rate", DoubleArgumentType.doubleArg(0.0, 100.0))
                                        .executes(context -> executeGlobalRecovery(context.getSource(), DoubleArgumentType.getDouble(context, "rate")))
                                )
                        )
                )
        );
    }

    /**
     * Read-only bulletin available at permission level 0, showing the reserve as a 12-wide bar,
     * its status label and the current regeneration multiplier.
     */
    private static int executePublicInfo(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // The data is fetched from the server rather than from the caller's level, so the result
        // does not depend on which dimension the command is run in.
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        source.sendSystemMessage(Component.literal(
                "§6=== ⛏️ Bulletin Géologique Mondial ===\n" +
                        "§7Réserve minière : " + data.getProgressBar(12) + " " + data.getReserveColor() + data.getFormattedReserve() + " §8(" + data.getStatusLabel() + ")\n" +
                        "§7Temps de régénération actuel : §b" + data.getFormattedMultiplier() + " §7du temps standard\n" +
                        "§8ℹ Plus la réserve globale est exploitée, plus les filons mettent du temps à réapparaître."
        ));
        return 1;
    }

    /**
     * Operator dashboard that combines reserve state, freeze state, effective delays, mining
     * counters and the passive recovery rate in one message.
     */
    private static int executeAdminDashboard(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        // The effective delay is base minutes × 60,000 × the current multiplier, truncated to
        // whole milliseconds. For example, 30 minutes at x2.5 gives 1,800,000 × 2.5 = 4,500,000
        // ms, which formatMillis shows as "01h 15m 00s".
        long currentStdDelay = (long) (data.getStandardBaseDelayMinutes() * 60L * 1000L * data.getRegenMultiplier());
        long currentRedDelay = (long) (data.getRedCobaltBaseDelayMinutes() * 60L * 1000L * data.getRegenMultiplier());

        // The freeze tag is appended to the reserve line so the paused state is visible next to
        // the value it affects.
        String freezeTag = data.isFrozen() ? "§b§l[GELÉ]" : "§a[Actif]";
        source.sendSystemMessage(Component.literal(
                "§6═══════ [ GESTION DES RESSOURCES GLOBALES ] ═══════\n" +
                        "§7Réserve minière : " + data.getProgressBar(15) + " " + data.getReserveColor() + data.getFormattedReserve() + " §8(" + data.getStatusLabel() + ") " + freezeTag + "\n" +
                        "§7Multiplicateur régén. : §b" + data.getFormattedMultiplier() + " §8(Plafond max : x" + String.format(Locale.US, "%.2f", data.getMaxMultiplier()) + ")\n" +
                        "§7Délais effectifs actuels :\n" +
                        "§7  • Filons standards : §e" + formatMillis(currentStdDelay) + " §8(Base : " + data.getStandardBaseDelayMinutes() + "m)\n" +
                        "§7  • Cobalt Rouge : §c" + formatMillis(currentRedDelay) + " §8(Base : " + data.getRedCobaltBaseDelayMinutes() + "m)\n" +
                        "§7Statistiques Serveur :\n" +
                        "§7  • Filons épuisés mondiaux : §e" + data.getActiveDepleted() + "\n" +
                        "§7  • Total filons minés : §d" + data.getTotalMined() + "\n" +
                        "§8    [Charbon: " + data.getMinedCoal() + " | Fer: " + data.getMinedIron() + " | Or: " + data.getMinedGold() + " | Cobalt: " + data.getMinedCobalt() + " | Cobalt Rouge: " + data.getMinedRedCobalt() + "]\n" +
                        "§7Recharge naturelle : §a+" + String.format(Locale.US, "%.1f", data.getRecoveryPerHour()) + "% / heure\n" +
                        "§8Utilisez /deposit admin cooldown|depletion|reserve|recovery|list|freeze"
        ));
        // Display-only handlers return 1 as a simple success count.
        return 1;
    }

    /**
     * Lists the two base delays and the multiplier ceiling without changing anything.
     */
    private static int executeCooldownInfo(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        source.sendSystemMessage(Component.literal(
                "§6=== Configuration des Cooldowns ===\n" +
                        "§7• Délai de base standard (Charbon, Fer, Or, Cobalt) : §e" + data.getStandardBaseDelayMinutes() + " minutes\n" +
                        "§7• Délai de base Cobalt Rouge : §c" + data.getRedCobaltBaseDelayMinutes() + " minutes\n" +
                        "§7• Multiplicateur maximal (réserve à 0%) : §b" + String.format(Locale.US, "x%.2f", data.getMaxMultiplier()) + "\n" +
                        "§8Commandes : /deposit admin cooldown standard <min> | red_cobalt <min> | max_multiplier <mult>"
        ));
        return 1;
    }

    /**
     * The argument type already limits minutes to 1..1440, so this setter only ever receives
     * values in that range from this command.
     */
    private static int executeSetStandardCooldown(CommandSourceStack source, int minutes) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        data.setStandardBaseDelayMinutes(minutes);
        // Passing true to sendSuccess also broadcasts the change to other operators. The supplier
        // builds the text only if it is actually sent.
        source.sendSuccess(() -> Component.literal("§a[Admin] Délai de base des filons standards défini à : §e" + minutes + " minutes."), true);
        return 1;
    }

    /**
     * Same flow as the standard delay setter, but it writes the red cobalt base delay instead.
     */
    private static int executeSetRedCobaltCooldown(CommandSourceStack source, int minutes) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        data.setRedCobaltBaseDelayMinutes(minutes);
        source.sendSuccess(() -> Component.literal("§a[Admin] Délai de base du Cobalt Rouge défini à : §e" + minutes + " minutes."), true);
        return 1;
    }

    /**
     * The multiplier argument is bounded to 1.0..20.0 by the parser before it reaches the setter.
     */
    private static int executeSetMaxMultiplier(CommandSourceStack source, double multiplier) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        data.setMaxMultiplier(multiplier);
        source.sendSuccess(() -> Component.literal("§a[Admin] Multiplicateur maximal d'attente défini à : §bx" + String.format(Locale.US, "%.2f", multiplier)), true);
        return 1;
    }

    /**
     * Shows the reserve cost of mining one deposit of each ore type; the gold cost is labelled as
     * covering both gold and black stone.
     */
    private static int executeDepletionInfo(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        source.sendSystemMessage(Component.literal(
                "§6=== Coûts d'Épuisement par Filon Miné ===\n" +
                        "§7• Charbon : §e-" + String.format(Locale.US, "%.2f", data.getDepletionCoal()) + "%\n" +
                        "§7• Fer : §e-" + String.format(Locale.US, "%.2f", data.getDepletionIron()) + "%\n" +
                        "§7• Or / Pierre Noire : §e-" + String.format(Locale.US, "%.2f", data.getDepletionGold()) + "%\n" +
                        "§7• Cobalt : §e-" + String.format(Locale.US, "%.2f", data.getDepletionCobalt()) + "%\n" +
                        "§7• Cobalt Rouge : §c-" + String.format(Locale.US, "%.2f", data.getDepletionRedCobalt()) + "%\n" +
                        "§8Commande : /deposit admin depletion set <minerai> <pourcentage>"
        ));
        return 1;
    }

    private static int executeSetDepletion(CommandSourceStack source, String ore, double percent) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        // The ore word and a percent in 0..50 are passed straight through; this handler does not
        // check the ore against the suggested names.
        data.setDepletionCost(ore, percent);
        source.sendSuccess(() -> Component.literal("§a[Admin] Coût d'épuisement pour §e" + ore + " §adéfini à : §e-" + String.format(Locale.US, "%.2f", percent) + "% par extraction."), true);
        return 1;
    }

    /**
     * Sets the reserve to an absolute percent in 0..100.
     */
    private static int executeGlobalSet(CommandSourceStack source, double percent) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        data.setGlobalReserve(percent);
        // The reserve and multiplier are read back from data after the set, so the message reports
        // the stored state rather than echoing the argument.
        source.sendSuccess(() -> Component.literal("§a[Admin] Réserve globale définie à : " + data.getReserveColor() + data.getFormattedReserve() + " §7(Multiplicateur régén : §b" + data.getFormattedMultiplier() + "§7)"), true);
        return 1;
    }

    /**
     * Changes the reserve by a relative amount in -100..100.
     */
    private static int executeGlobalAdd(CommandSourceStack source, double delta) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        data.addGlobalReserve(delta);
        // The "+" is added only for non-negative deltas because a negative double already prints
        // its own minus sign: 5.0 prints "+5.0" and -12.5 prints "-12.5".
        source.sendSuccess(() -> Component.literal("§a[Admin] Réserve globale modifiée de " + (delta >= 0 ? "+" : "") + delta + "%. Nouveau niveau : " + data.getReserveColor() + data.getFormattedReserve() + " §7(Multiplicateur : §b" + data.getFormattedMultiplier() + "§7)"), true);
        return 1;
    }

    /**
     * Only the stored reserve and the depleted counter change here; no blocks in the world are
     * scanned or regenerated.
     */
    private static int executeGlobalReset(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        data.setGlobalReserve(100.0);
        data.setActiveDepleted(0);
        source.sendSuccess(() -> Component.literal("§a✨ [Admin] Réserve globale entièrement restaurée à §2100.0% §a(Multiplicateur : §bx1.00§a) !"), true);
        return 1;
    }

    /**
     * Sets how many percent the reserve gains per hour of passive recovery.
     */
    private static int executeGlobalRecovery(CommandSourceStack source, double rate) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        data.setRecoveryPerHour(rate);
        source.sendSuccess(() -> Component.literal("§a[Admin] Taux de récupération passive défini à : §e+" + String.format(Locale.US, "%.1f", rate) + "% / heure"), true);
        return 1;
    }

    /**
     * Applies exactly one recovery step immediately by adding the current hourly rate to the
     * reserve.
     */
    private static int executeTriggerRecovery(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        // The rate is captured before the add so the message can report the amount that was added.
        // At 2.5%/h, a reserve of 40% becomes 42.5% if the add is not capped.
        double rec = data.getRecoveryPerHour();
        data.addGlobalReserve(rec);
        source.sendSuccess(() -> Component.literal("§a[Admin] Cycle de recharge passive forcé : §e+" + String.format(Locale.US, "%.1f", rec) + "% ajoutés. Réserve : " + data.getReserveColor() + data.getFormattedReserve()), true);
        return 1;
    }

    /**
     * Flips the freeze flag based on its current value, so repeated calls alternate between frozen
     * and active.
     */
    private static int executeToggleFreeze(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        boolean newState = !data.isFrozen();
        data.setFrozen(newState);
        source.sendSuccess(() -> Component.literal(newState ? "§b❄️ [Admin] Système des ressources GELÉ. L'épuisement et la régénération sont en pause." : "§a▶️ [Admin] Système des ressources DÉGELÉ. Activité normale reprise."), true);
        return 1;
    }

    /**
     * Sets the freeze flag explicitly, which gives the same result no matter how many times it is
     * run.
     */
    private static int executeSetFreeze(CommandSourceStack source, boolean state) {
        ServerLevel level = source.getLevel();
        GlobalResourceData data = GlobalResourceData.get(level.getServer());
        data.setFrozen(state);
        source.sendSuccess(() -> Component.literal(state ? "§b❄️ [Admin] Système des ressources GELÉ." : "§a▶️ [Admin] Système des ressources DÉGELÉ."), true);
        return 1;
    }

    /**
     * Lists empty deposits around the caller. At most 15 are printed, each with a clickable
     * teleport button, and the return value is the total number found.
     */
    private static int executeListEmptyDeposits(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos center = BlockPos.containing(source.getPosition());
        // Ceiling division turns the block radius into a chunk radius: radius 16 gives 31/16 = 1,
        // radius 17 gives 32/16 = 2, and radius 100 gives 115/16 = 7, so the chunk square always
        // covers the whole circle.
        int chunkRadius = (radius + 15) / 16;
        ChunkPos centerChunk = new ChunkPos(center);

        List<BlockPos> emptyDeposits = new ArrayList<>();
        for (int cx = centerChunk.x - chunkRadius; cx <= centerChunk.x + chunkRadius; cx++) {
            for (int cz = centerChunk.z - chunkRadius; cz <= centerChunk.z + chunkRadius; cz++) {
                // Only chunks that are already loaded are inspected, so the scan never forces
                // chunk loading and silently skips unloaded areas.
                if (level.hasChunk(cx, cz)) {
                    LevelChunk chunk = level.getChunk(cx, cz);
                    // Only positions that hold a block entity are candidates, which keeps the scan
                    // far cheaper than checking every block in the area.
                    for (BlockPos bePos : chunk.getBlockEntitiesPos()) {
                        // distSqr is a full 3D distance, so the area is a sphere and height
                        // counts. A deposit 60 blocks directly below the caller is inside radius
                        // 100, but one 80 blocks across and 80 blocks down (about 113) is not.
                        if (bePos.distSqr(center) <= (double) radius * radius) {
                            BlockState state = chunk.getBlockState(bePos);
                            if (MiningServerHandler.isEmptyDeposit(state)) {
                                emptyDeposits.add(bePos);
                            }
                        }
                    }
                }
            }
        }

        // Returns 0 when nothing is found, so the command reports no result instead of an empty
        // list.
        if (emptyDeposits.isEmpty()) {
            source.sendSystemMessage(Component.literal("§e[Admin] Aucun gisement épuisé détecté dans un rayon de " + radius + " blocs."));
            return 0;
        }

        source.sendSystemMessage(Component.literal("§6=== Gisements Épuisés (Rayon: " + radius + "m - Total: " + emptyDeposits.size() + ") ==="));
        int shown = 0;
        for (BlockPos pos : emptyDeposits) {
            // The pre-increment makes the 16th entry trigger the summary instead of being printed.
            // With 20 found, 15 lines are shown, followed by "... et 5".
            if (++shown > 15) {
                source.sendSystemMessage(Component.literal("§7... et §e" + (emptyDeposits.size() - 15) + " §7autres gisements dans la zone."));
                break;
            }

            // The state is read again from the level to get the block's display name for the line.
            BlockState state = level.getBlockState(pos);
            String name = state.getBlock().getName().getString();

            // "Inconnu" stays when the position's block entity is not an EmptyDepositBlockEntity,
            // so no remaining time can be read.
            String timeRemaining = "Inconnu";
            if (level.getBlockEntity(pos) instanceof EmptyDepositBlockEntity be) {
                timeRemaining = be.getFormattedRemainingTime();
            }

            MutableComponent line = Component.literal("§7• §e" + name + " §8[§f" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "§8] §7- Régén dans : §a" + timeRemaining);

            // The click runs /tp one block above the deposit so the player lands on top of it. It
            // runs as the player who clicks, with that player's own permissions.
            Component tpButton = Component.literal(" §b§l[TP]").withStyle(style -> style
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tp @s " + pos.getX() + " " + (pos.getY() + 1) + " " + pos.getZ()))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§eCliquez pour vous téléporter à ce filon"))));

            line.append(tpButton);
            source.sendSystemMessage(line);
        }
        // The return value is the full match count, including entries hidden by the 15-line limit.
        return emptyDeposits.size();
    }

    /**
     * The GUI can only be opened for a ServerPlayer; the console and non-player sources get a
     * failure message and a result of 0.
     */
    private static int executeOpenGui(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            GlobalResourceServerHandler.openGui(player);
            return 1;
        }
        source.sendFailure(Component.literal("Cette commande doit être exécutée par un joueur."));
        return 0;
    }

    /**
     * This is a reset over radius 500 around the source position, not the whole world, and it
     * still covers loaded chunks only.
     */
    private static int executeRegenAll(CommandSourceStack source) {
        int count = executeReset(source, 500); // radius large
        if (count > 0) {
            // When something was regenerated, executeReset has already sent its own message, so
            // this summary is a second message on top of it.
            source.sendSuccess(() -> Component.literal("§a[Admin] Régénération forcée : §2" + count + " §agisements régénérés !"), true);
        }
        return count;
    }

    /**
     * Public entry point that takes the level and center directly, so regeneration can be
     * triggered without a command source. It collects all matching positions first and regenerates
     * them in a second loop, so the chunk's block-entity positions are not changed while they are
     * being iterated.
     */
    public static int executeResetDirect(ServerLevel level, BlockPos center, int radius) {
        int regeneratedCount = 0;
        // Uses the same chunk-radius and 3D-distance filtering as the list and status scans, so
        // all three cover exactly the same positions for a given radius.
        int chunkRadius = (radius + 15) / 16;
        ChunkPos centerChunk = new ChunkPos(center);

        List<BlockPos> targets = new ArrayList<>();
        for (int cx = centerChunk.x - chunkRadius; cx <= centerChunk.x + chunkRadius; cx++) {
            for (int cz = centerChunk.z - chunkRadius; cz <= centerChunk.z + chunkRadius; cz++) {
                if (level.hasChunk(cx, cz)) {
                    LevelChunk chunk = level.getChunk(cx, cz);
                    for (BlockPos bePos : chunk.getBlockEntitiesPos()) {
                        if (bePos.distSqr(center) <= (double) radius * radius) {
                            BlockState state = chunk.getBlockState(bePos);
                            if (MiningServerHandler.isEmptyDeposit(state)) {
                                targets.add(bePos);
                            }
                        }
                    }
                }
            }
        }

        for (BlockPos pos : targets) {
            BlockState state = level.getBlockState(pos);
            // The state is checked again before regenerating, because earlier regenerations in
            // this loop may already have changed the block. Only positions that still match are
            // regenerated and counted.
            if (MiningServerHandler.isEmptyDeposit(state)) {
                EmptyDepositBlockEntity.regenerateDeposit(level, pos, state);
                regeneratedCount++;
            }
        }
        return regeneratedCount;
    }

    /**
     * Command wrapper around executeResetDirect that centers the reset on the source's block
     * position. It returns the count so regen_all can reuse it.
     */
    private static int executeReset(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos center = BlockPos.containing(source.getPosition());

        int count = executeResetDirect(level, center, radius);
        if (count > 0) {
            // A positive count is broadcast as a success to operators; zero is sent only to the
            // caller as a plain system message.
            source.sendSuccess(() -> Component.literal("§a[Minage] §2" + count + " §agisement(s) épuisé(s) régénéré(s) avec succès dans un rayon de §e" + radius + " §ablocs !"), true);
        } else {
            source.sendSystemMessage(Component.literal("§e[Minage] Aucun gisement épuisé trouvé dans un rayon de " + radius + " blocs."));
        }
        return count;
    }

    /**
     * Counts empty deposits in range and finds the shortest remaining regeneration time among
     * them, then appends a summary of the global reserve. It returns the local empty count.
     */
    private static int executeStatus(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos center = BlockPos.containing(source.getPosition());

        int emptyCount = 0;
        // Long.MAX_VALUE marks that no timer has been seen yet. If it survives the scan, "Aucun"
        // is shown, which can happen even when the count is above zero if none of those positions
        // hold an EmptyDepositBlockEntity.
        long closestRemainingMs = Long.MAX_VALUE;
        int chunkRadius = (radius + 15) / 16;
        ChunkPos centerChunk = new ChunkPos(center);

        for (int cx = centerChunk.x - chunkRadius; cx <= centerChunk.x + chunkRadius; cx++) {
            for (int cz = centerChunk.z - chunkRadius; cz <= centerChunk.z + chunkRadius; cz++) {
                if (level.hasChunk(cx, cz)) {
                    LevelChunk chunk = level.getChunk(cx, cz);
                    for (BlockPos bePos : chunk.getBlockEntitiesPos()) {
                        if (bePos.distSqr(center) <= (double) radius * radius) {
                            BlockState state = chunk.getBlockState(bePos);
                            if (MiningServerHandler.isEmptyDeposit(state)) {
                                emptyCount++;
                                // Deposits without the expected block entity still add to the
                                // count but cannot lower the closest time.
                                if (level.getBlockEntity(bePos) instanceof EmptyDepositBlockEntity be) {
                                    long remaining = be.getRemainingMillis();
                                    if (remaining < closestRemainingMs) {
                                        closestRemainingMs = remaining;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        final int finalEmpty = emptyCount;
        final long finalClosest = closestRemainingMs;

        // Minutes are not wrapped into hours here: 125,000 ms shows as "02m 05s", while 4,500,000
        // ms shows as "75m 00s".
        String timeText = finalClosest == Long.MAX_VALUE ? "Aucun" :
                String.format("%02dm %02ds", finalClosest / 1000 / 60, (finalClosest / 1000) % 60);

        // The global part of the report is read after the scan, using the same server-level data
        // as the dashboard.
        GlobalResourceData globalData = GlobalResourceData.get(level.getServer());
        source.sendSystemMessage(Component.literal(
                "§6--- Statut des Gisements (Rayon: " + radius + " blocs) ---\n" +
                        "§7Gisements épuisés (zone) : §e" + finalEmpty + "\n" +
                        "§7Prochaine régénération (zone) : §a" + timeText + "\n" +
                        "§6--- Réserve Géologique Globale ---\n" +
                        "§7Niveau de ressource : " + globalData.getProgressBar(10) + " " + globalData.getReserveColor() + globalData.getFormattedReserve() + " §8(" + globalData.getStatusLabel() + ")\n" +
                        "§7Multiplicateur temps régén. : §b" + globalData.getFormattedMultiplier() + "\n" +
                        "§7Total miné sur le serveur : §d" + globalData.getTotalMined() + " filons\n" +
                        "§7Recharge naturelle : §a+" + String.format(Locale.US, "%.1f", globalData.getRecoveryPerHour()) + "% / heure"
        ));
        return finalEmpty;
    }

    /**
     * Milliseconds are truncated to whole seconds. The hour field appears only from one hour up:
     * 4,500,000 ms gives 4500 s, which is h=1, m=15, s=0, shown as "01h 15m 00s", and 90,000 ms
     * gives "01m 30s".
     */
    private static String formatMillis(long ms) {
        long sec = ms / 1000;
        long h = sec / 3600;
        long m = (sec % 3600) / 60;
        long s = sec % 60;
        if (h > 0) {
            return String.format("%02dh %02dm %02ds", h, m, s);
        } else {
            return String.format("%02dm %02ds", m, s);
        }
    }
}
