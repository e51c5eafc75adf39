// Stand-in for NeoForge's ClientCommandHandler (plain version for running the mod without the game):
// the client's own command dispatcher. It is built by posting RegisterClientCommandsEvent on
// NeoForge.EVENT_BUS, again whenever the client has a new connection. A typed command runs here
// (runCommand returns true) unless the client's dispatcher finds an unknown command or argument in
// it; then it goes to the server.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientCommandHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    private static CommandDispatcher<CommandSourceStack> commands;
    private static Object builtFor;

    private ClientCommandHandler() {
    }

    public static synchronized CommandDispatcher<CommandSourceStack> getDispatcher() {
        Object connection = Minecraft.getInstance().getConnection();
        if (commands == null || connection != builtFor) {
            CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
            // The build context is null in this stub, unlike NeoForge, which passes one made from
            // the connection's registries. A listener that builds arguments from getBuildContext()
            // gets null here.
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher, null));
            commands = dispatcher;
            builtFor = connection;
        }
        return commands;
    }

    /** The client's command source: the local player, with feedback shown in the client's chat. */
    public static CommandSourceStack getSource() {
        Entity player = Minecraft.getInstance().player;
        CommandSource output = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.displayClientMessage(message, false);
                } else {
                    LOGGER.info("[client command] {}", message.getString());
                }
            }

            @Override public boolean acceptsSuccess() { return true; }
            @Override public boolean acceptsFailure() { return true; }
            @Override public boolean shouldInformAdmins() { return false; }
        };
        if (player == null) {
            return new CommandSourceStack(output, Vec3.ZERO, Vec2.ZERO, null, 0, "Client", Component.literal("Client"), null, null);
        }
        int permission = 0;
        while (permission < 4 && player.hasPermissions(permission + 1)) {
            permission++;
        }
        return new CommandSourceStack(output, player.position(), player.getRotationVector(), null, permission,
                player.getName().getString(), player.getDisplayName(), null, player);
    }

    /**
     * Runs {@code command} (without the leading slash) as a client command and returns true; returns
     * false, running nothing, when the client's dispatcher finds an unknown command or argument, so
     * that the server handles it.
     */
    public static boolean runCommand(String command) {
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        CommandDispatcher<CommandSourceStack> dispatcher = getDispatcher();
        CommandSourceStack source = getSource();
        try {
            dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException e) {
            if (e.getType() == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                    || e.getType() == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()) {
                return false;
            }
            Commands.reportSyntaxError(source, e);
        } catch (RuntimeException e) {
            LOGGER.error("Error executing client command \"{}\"", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
        return true;
    }
}
