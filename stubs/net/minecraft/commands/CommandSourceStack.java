// Stand-in for Minecraft's CommandSourceStack (plain version for running the mod without the game):
// who runs a command, where, with which permission level, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    /**
     * The messages here are fixed English text; Minecraft builds these errors from translation
     * keys.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    private final Entity entity;
    private final Vec2 rotation;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    private CommandSourceStack copy(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, Entity entity, boolean silent) {
        return new CommandSourceStack(source, pos, rot, level, permission, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withSource(CommandSource source) {
        return source == this.source ? this : copy(source, worldPosition, rotation, level, permissionLevel, entity, silent);
    }

    public CommandSourceStack withEntity(Entity entity) {
        if (entity == this.entity) {
            return this;
        }
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel,
                entity.getName().getString(), entity.getDisplayName(), server, entity, silent);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return copy(source, pos, rotation, level, permissionLevel, entity, silent);
    }

    public CommandSourceStack withRotation(Vec2 rot) {
        return copy(source, worldPosition, rot, level, permissionLevel, entity, silent);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return level == this.level ? this : copy(source, worldPosition, rotation, level, permissionLevel, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return silent ? this : copy(source, worldPosition, rotation, level, permissionLevel, entity, true);
    }

    public CommandSourceStack withPermission(int permission) {
        return permission == permissionLevel ? this : copy(source, worldPosition, rotation, level, permission, entity, silent);
    }

    public CommandSourceStack withMaximumPermission(int permission) {
        return permission <= permissionLevel ? this : withPermission(permission);
    }

    @Override
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) {
            throw ERROR_NOT_ENTITY.create();
        }
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public boolean isSilent() {
        return silent;
    }

    public CommandSource getSource() {
        return source;
    }

    public void sendSystemMessage(Component message) {
        ServerPlayer player = getPlayer();
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            source.sendSystemMessage(message);
        }
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        boolean toSource = source.acceptsSuccess() && !silent;
        boolean toAdmins = allowLogging && source.shouldInformAdmins() && !silent;
        if (toSource || toAdmins) {
            Component component = message.get();
            if (toSource) {
                source.sendSystemMessage(component);
            }
            if (toAdmins) {
                broadcastToAdmins(component);
            }
        }
    }

    private void broadcastToAdmins(Component message) {
        if (server == null) {
            return;
        }
        // The game's "chat.type.admin" line: [Name: message], gray and italic.
        Component line = Component.literal("[").append(displayName).append(": ").append(message).append("]")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        // Minecraft sends this line only while the sendCommandFeedback game rule is on, and builds
        // it from the translatable chat.type.admin key; no rule is checked here.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != source && server.getPlayerList().isOp(player.getGameProfile())) {
                player.sendSystemMessage(line);
            }
        }
        // Minecraft also requires the logAdminCommands game rule before echoing to the server
        // console.
        if (source != server) {
            server.sendSystemMessage(line);
        }
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure() && !silent) {
            source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                names.add(player.getGameProfile().getName());
            }
        }
        return names;
    }

    /**
     * Gives the levels themselves here, while Minecraft's levels() gives their resource keys.
     */
    public Iterable<ServerLevel> levels() {
        return server.getAllLevels();
    }
}
