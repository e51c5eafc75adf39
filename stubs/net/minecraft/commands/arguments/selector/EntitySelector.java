// Stand-in for Minecraft's EntitySelector (plain version for running the mod without the game):
// a player name, a UUID, or @p/@a/@r/@s/@e with the options name=, limit=, distance=, type=player
// and sort=, found against the server's PlayerList and its levels. It also parses itself (the game
// has a separate EntitySelectorParser).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(type -> new LiteralMessage("Unknown selector type '" + type + "'"));
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE =
            new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS =
            new SimpleCommandExceptionType(new LiteralMessage("Expected end of options"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION =
            new DynamicCommandExceptionType(option -> new LiteralMessage("Unknown option '" + option + "'"));
    public static final SimpleCommandExceptionType ERROR_INVALID_VALUE =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid option value"));

    private enum Order { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    private int maxResults = Integer.MAX_VALUE;
    private boolean includesEntities;
    private boolean currentEntity;
    private boolean usesSelector;
    private String playerName;
    private UUID entityUUID;
    private Order order = Order.ARBITRARY;
    private String nameFilter;
    private boolean nameNegated;
    private Boolean typeIsPlayer;
    private double minDistance = -1;
    private double maxDistance = -1;

    private EntitySelector() {
    }

    public int getMaxResults() { return maxResults; }
    public boolean includesEntities() { return includesEntities; }
    public boolean isSelfSelector() { return currentEntity; }
    public boolean usesSelector() { return usesSelector; }

    public static EntitySelector parse(StringReader reader, boolean single, boolean playersOnly) throws CommandSyntaxException {
        EntitySelector selector = new EntitySelector();
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            selector.usesSelector = true;
            reader.skip();
            if (!reader.canRead()) {
                throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            }
            char type = reader.read();
            switch (type) {
                case 'p' -> { selector.maxResults = 1; selector.order = Order.NEAREST; }
                case 'a' -> { }
                case 'r' -> { selector.maxResults = 1; selector.order = Order.RANDOM; }
                case 's' -> { selector.maxResults = 1; selector.includesEntities = true; selector.currentEntity = true; }
                // The game's @e also keeps only living entities; nothing in this stub checks that.
                case 'e' -> selector.includesEntities = true;
                default -> {
                    reader.setCursor(start);
                    throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
                }
            }
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                selector.parseOptions(reader);
            }
        } else {
            String name = reader.readString();
            try {
                selector.entityUUID = UUID.fromString(name);
                selector.includesEntities = true;
            } catch (IllegalArgumentException e) {
                if (name.isEmpty() || name.length() > 16) {
                    reader.setCursor(start);
                    throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
                }
                selector.playerName = name;
            }
            selector.maxResults = 1;
        }
        return selector;
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int at = reader.getCursor();
            String key = reader.readUnquotedString();
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            boolean negated = false;
            if (reader.canRead() && reader.peek() == '!') {
                reader.skip();
                negated = true;
            }
            switch (key) {
                case "name" -> { nameFilter = reader.readString(); nameNegated = negated; }
                case "limit" -> {
                    int limit = reader.readInt();
                    if (limit < 1) {
                        throw ERROR_INVALID_VALUE.createWithContext(reader);
                    }
                    maxResults = limit;
                }
                case "distance" -> parseDistance(reader);
                case "type" -> {
                    String type = reader.readUnquotedString() + readRest(reader);
                    boolean player = type.equals("player") || type.equals("minecraft:player");
                    // Only player versus non-player is told apart here: type=zombie matches every
                    // non-player entity and type=!zombie matches only players. The game filters by
                    // the named type and also accepts type tags.
                    typeIsPlayer = player != negated;
                    includesEntities = !(player && !negated);
                }
                case "sort" -> {
                    String sort = reader.readUnquotedString();
                    switch (sort) {
                        case "nearest" -> order = Order.NEAREST;
                        case "furthest" -> order = Order.FURTHEST;
                        case "random" -> order = Order.RANDOM;
                        case "arbitrary" -> order = Order.ARBITRARY;
                        default -> throw ERROR_INVALID_VALUE.createWithContext(reader);
                    }
                }
                default -> {
                    reader.setCursor(at);
                    // Only name, limit, distance, type and sort are known here. The game accepts
                    // many more options, such as x, y, z, tag, team, scores or gamemode, and each
                    // of those fails with ERROR_UNKNOWN_OPTION in this stub.
                    throw ERROR_UNKNOWN_OPTION.createWithContext(reader, key);
                }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
            } else if (!reader.canRead() || reader.peek() != ']') {
                throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
        }
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        }
        reader.skip();
    }

    private static String readRest(StringReader reader) {
        StringBuilder rest = new StringBuilder();
        while (reader.canRead() && reader.peek() == ':') {
            reader.skip();
            rest.append(':').append(reader.readUnquotedString());
        }
        return rest.toString();
    }

    private void parseDistance(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedNumber(reader.peek()))) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            int dots = text.indexOf("..");
            if (dots < 0) {
                // A negative value such as distance=-5 is stored, but matches then treats it as
                // unset, so no distance filter applies. The game rejects negative distances with
                // an error.
                minDistance = maxDistance = Double.parseDouble(text);
            } else {
                String low = text.substring(0, dots);
                String high = text.substring(dots + 2);
                minDistance = low.isEmpty() ? -1 : Double.parseDouble(low);
                maxDistance = high.isEmpty() ? -1 : Double.parseDouble(high);
            }
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw ERROR_INVALID_VALUE.createWithContext(reader);
        }
    }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !source.hasPermission(2)) {
            throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
        }
    }

    private boolean matches(Entity entity, Vec3 origin) {
        if (nameFilter != null && nameFilter.equals(entity.getName().getString()) == nameNegated) {
            return false;
        }
        if (typeIsPlayer != null && (entity instanceof ServerPlayer) != typeIsPlayer) {
            return false;
        }
        if (minDistance >= 0 || maxDistance >= 0) {
            double distance = Math.sqrt(entity.distanceToSqr(origin));
            if (minDistance >= 0 && distance < minDistance || maxDistance >= 0 && distance > maxDistance) {
                return false;
            }
        }
        return true;
    }

    private static List<Entity> allEntities(MinecraftServer server) {
        Set<Entity> all = new LinkedHashSet<>(server.getPlayerList().getPlayers());
        // Only entities inside this fixed box are found, while the game looks up every entity of
        // each level.
        AABB everywhere = new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7);
        for (ServerLevel level : server.getAllLevels()) {
            all.addAll(level.getEntitiesOfClass(Entity.class, everywhere));
        }
        return new ArrayList<>(all);
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        MinecraftServer server = source.getServer();
        if (playerName != null) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(playerName);
            return player == null ? Collections.emptyList() : List.of(player);
        }
        if (entityUUID != null) {
            for (Entity entity : allEntities(server)) {
                if (entityUUID.equals(entity.getUUID())) {
                    return List.of(entity);
                }
            }
            return Collections.emptyList();
        }
        Vec3 origin = source.getPosition();
        if (currentEntity) {
            Entity self = source.getEntity();
            return self != null && matches(self, origin) ? List.of(self) : Collections.emptyList();
        }
        List<Entity> candidates = new ArrayList<>();
        for (Entity entity : includesEntities ? allEntities(server) : new ArrayList<Entity>(server.getPlayerList().getPlayers())) {
            if (matches(entity, origin)) {
                candidates.add(entity);
            }
        }
        switch (order) {
            case NEAREST -> candidates.sort(Comparator.comparingDouble(e -> e.distanceToSqr(origin)));
            case FURTHEST -> candidates.sort(Comparator.comparingDouble((Entity e) -> e.distanceToSqr(origin)).reversed());
            case RANDOM -> Collections.shuffle(candidates);
            default -> { }
        }
        return candidates.size() > maxResults ? candidates.subList(0, maxResults) : candidates;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) {
            throw EntityArgument.NO_ENTITIES_FOUND.create();
        }
        if (found.size() > 1) {
            throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        }
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : findEntities(source)) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    @Override
    public String toString() {
        return playerName != null ? playerName : entityUUID != null ? entityUUID.toString() : "selector" + order.name().toLowerCase(Locale.ROOT);
    }
}
