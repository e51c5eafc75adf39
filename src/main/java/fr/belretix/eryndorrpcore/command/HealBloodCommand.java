/*
 * Registers an operator-only /healblood command that refills the blood values stored on a player's
 * IdCard (Balise) item. With no argument it targets the executing player; with a selector it
 * targets each matched player. For each target the Balise's custom NBT tag is read, its blood
 * fields are overwritten, and the tag is written back onto the stack. The same tag is then passed
 * to ProfileService so the active profile's medical data matches the item.
 */
package fr.belretix.eryndorrpcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.Collection;
import java.util.Collections;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Command to restore blood levels in an IdCard (Balise).
 * Usage: /healblood [target]
 */
@EventBusSubscriber
public final class HealBloodCommand {

    /**
     * Private constructor: the class only holds static event and command handlers and is never
     * instantiated.
     */
    private HealBloodCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Permission level 2 (OP)
        LiteralArgumentBuilder<CommandSourceStack> healBloodCommand = Commands.literal("healblood")
                .requires(source -> source.hasPermission(2))
                .executes(context -> healBlood(context.getSource(), Collections.singleton(context.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(context -> healBlood(context.getSource(), EntityArgument.getPlayers(context, "targets"))));
        dispatcher.register(healBloodCommand);
    }

    private static int healBlood(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer target : targets) {
            ItemStack balise = HeadTraumaTracker.findOwnedBalise(target);

            if (!balise.isEmpty()) {
                CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
                // Full blood (7 L, 100 cL)
                tag.putInt("BloodLiters", 7);
                tag.putInt("BloodCentiliters", 100);

                // The edited tag is wrapped in a fresh CustomData and set back on the stack, so
                // the new blood values are stored on the item itself.
                CustomData customData = CustomData.of(tag);
                balise.set(DataComponents.CUSTOM_DATA, customData);
                // Sync runs after the item update and receives the same tag, so profile data and
                // item data carry identical blood values.
                ProfileService.syncActiveProfileMedicalData(target, tag);

                source.sendSystemMessage(Component.literal("Blood restored for " + target.getName().getString()));
            } else {
                source.sendFailure(Component.literal(target.getName().getString() + " does not have an active IdCard (Balise)."));
            }
        }
        return targets.size();
    }
}
