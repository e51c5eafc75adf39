// Stand-in for NeoForge's RegisterClientCommandsEvent (plain version for running the mod without the game):
// posted on NeoForge.EVENT_BUS when the client builds its own commands (see ClientCommandHandler).
package net.neoforged.neoforge.client.event;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;

public class RegisterClientCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;
    private final CommandBuildContext context;

    public RegisterClientCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        this.dispatcher = dispatcher;
        this.context = context;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Null from this stub's ClientCommandHandler; NeoForge always passes one.
     */
    public CommandBuildContext getBuildContext() {
        return context;
    }
}
