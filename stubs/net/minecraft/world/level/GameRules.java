// Stand-in for Minecraft's GameRules: named boolean and integer rules with their defaults and change callbacks
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level;

import java.util.Map;
import java.util.LinkedHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    /**
     * This keeps registration order, so visitGameRuleTypes walks rules in that order; Minecraft
     * sorts them by id.
     */
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_DOFIRETICK = register("doFireTick", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", Category.SPAWNING, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOMOBLOOT = register("doMobLoot", Category.DROPS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = register("doTileDrops", Category.DROPS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOENTITYDROPS = register("doEntityDrops", Category.DROPS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_COMMANDBLOCKOUTPUT = register("commandBlockOutput", Category.CHAT, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = register("naturalRegeneration", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_LOGADMINCOMMANDS = register("logAdminCommands", Category.CHAT, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = register("showDeathMessages", Category.CHAT, BooleanValue.create(true));
    public static final Key<IntegerValue> RULE_RANDOMTICKING = register("randomTickSpeed", Category.UPDATES, IntegerValue.create(3));
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = register("sendCommandFeedback", Category.CHAT, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_REDUCEDDEBUGINFO = register("reducedDebugInfo", Category.MISC, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = register("doWeatherCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DO_IMMEDIATE_RESPAWN = register("doImmediateRespawn", Category.PLAYER, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_DROWNING_DAMAGE = register("drowningDamage", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_FALL_DAMAGE = register("fallDamage", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_FIRE_DAMAGE = register("fireDamage", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_ANNOUNCE_ADVANCEMENTS = register("announceAdvancements", Category.CHAT, BooleanValue.create(true));
    public static final Key<IntegerValue> RULE_SPAWN_RADIUS = register("spawnRadius", Category.PLAYER, IntegerValue.create(10));
    public static final Key<IntegerValue> RULE_MAX_ENTITY_CRAMMING = register("maxEntityCramming", Category.MOBS, IntegerValue.create(24));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
    }

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        synchronized (GAME_RULE_TYPES) {
            if (GAME_RULE_TYPES.put(key, type) != null) {
                throw new IllegalStateException("Duplicate game rule registration for " + name);
            }
        }
        return key;
    }

    /** Rules registered after this object was made get their default value when first asked for. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        synchronized (rules) {
            Value<?> value = rules.get(key);
            if (value == null) {
                Type<T> type = (Type<T>) GAME_RULE_TYPES.get(key);
                // This stub throws for a key that was never registered, unlike Minecraft, whose
                // lookup returns null for a key it lacks.
                if (type == null) throw new IllegalArgumentException("Unknown game rule " + key);
                value = type.createRule();
                rules.put(key, value);
            }
            return (T) value;
        }
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return this.getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return this.getRule(key).get();
    }

    public static void visitGameRuleTypes(GameRuleTypeVisitor visitor) {
        Map<Key<?>, Type<?>> copy;
        synchronized (GAME_RULE_TYPES) {
            copy = new LinkedHashMap<>(GAME_RULE_TYPES);
        }
        copy.forEach((key, type) -> callVisitor(visitor, key, type));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void callVisitor(GameRuleTypeVisitor visitor, Key key, Type type) {
        visitor.visit(key, type);
        type.callVisitor(visitor, key);
    }

    public GameRules copy() {
        GameRules copy = new GameRules();
        synchronized (rules) {
            rules.forEach((key, value) -> copy.rules.put(key, value.copyValue()));
        }
        return copy;
    }

    public enum Category {
        PLAYER("gamerule.category.player"),
        MOBS("gamerule.category.mobs"),
        SPAWNING("gamerule.category.spawning"),
        DROPS("gamerule.category.drops"),
        UPDATES("gamerule.category.updates"),
        CHAT("gamerule.category.chat"),
        MISC("gamerule.category.misc");

        private final String descriptionId;

        Category(String descriptionId) {
            this.descriptionId = descriptionId;
        }

        public String getDescriptionId() {
            return descriptionId;
        }
    }

    public static final class Key<T extends Value<T>> {
        final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public String getDescriptionId() {
            return "gamerule." + id;
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public String toString() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof Key<?> k && k.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    public static class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> constructor;
        private final VisitorCaller<T> visitorCaller;

        Type(java.util.function.Supplier<T> constructor, VisitorCaller<T> visitorCaller) {
            this.constructor = constructor;
            this.visitorCaller = visitorCaller;
        }

        public T createRule() {
            return constructor.get();
        }

        public void callVisitor(GameRuleTypeVisitor visitor, Key<T> key) {
            visitorCaller.call(visitor, key, this);
        }
    }

    interface VisitorCaller<T extends Value<T>> {
        void call(GameRuleTypeVisitor visitor, Key<T> key, Type<T> type);
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        public Value(Type<T> type) {
            this.type = type;
        }

        protected abstract void deserialize(String value);

        public abstract String serialize();

        protected abstract T getSelf();

        protected abstract T copy();

        @SuppressWarnings("unchecked")
        Value<?> copyValue() {
            return copy();
        }

        public abstract void setFrom(T value, @Nullable MinecraftServer server);

        public abstract int getCommandResult();

        /** Stand-in for the command argument path: sets the rule from its text form and runs the change callback. */
        public void setFromString(String value, @Nullable MinecraftServer server) {
            this.deserialize(value);
            this.onChanged(server);
        }

        protected abstract void onChanged(@Nullable MinecraftServer server);

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        private final BiConsumer<MinecraftServer, BooleanValue> callback;

        BooleanValue(Type<BooleanValue> type, boolean value, BiConsumer<MinecraftServer, BooleanValue> callback) {
            super(type);
            this.value = value;
            this.callback = callback;
        }

        public static Type<BooleanValue> create(boolean defaultValue, BiConsumer<MinecraftServer, BooleanValue> changeListener) {
            Type<?>[] self = new Type<?>[1];
            @SuppressWarnings("unchecked")
            Type<BooleanValue> type = new Type<>(() -> new BooleanValue((Type<BooleanValue>) self[0], defaultValue, changeListener),
                    GameRuleTypeVisitor::visitBoolean);
            self[0] = type;
            return type;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return create(defaultValue, (server, value) -> {
            });
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
            this.onChanged(server);
        }

        @Override
        protected void onChanged(@Nullable MinecraftServer server) {
            if (server != null) callback.accept(server, this);
        }

        @Override
        protected void deserialize(String text) {
            this.value = Boolean.parseBoolean(text);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }

        @Override
        public int getCommandResult() {
            return value ? 1 : 0;
        }

        @Override
        protected BooleanValue getSelf() {
            return this;
        }

        @Override
        protected BooleanValue copy() {
            return new BooleanValue(this.type, this.value, this.callback);
        }

        @Override
        public void setFrom(BooleanValue other, @Nullable MinecraftServer server) {
            this.value = other.value;
            this.onChanged(server);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;
        private final BiConsumer<MinecraftServer, IntegerValue> callback;

        IntegerValue(Type<IntegerValue> type, int value, BiConsumer<MinecraftServer, IntegerValue> callback) {
            super(type);
            this.value = value;
            this.callback = callback;
        }

        public static Type<IntegerValue> create(int defaultValue, BiConsumer<MinecraftServer, IntegerValue> changeListener) {
            Type<?>[] self = new Type<?>[1];
            @SuppressWarnings("unchecked")
            Type<IntegerValue> type = new Type<>(() -> new IntegerValue((Type<IntegerValue>) self[0], defaultValue, changeListener),
                    GameRuleTypeVisitor::visitInteger);
            self[0] = type;
            return type;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return create(defaultValue, (server, value) -> {
            });
        }

        public int get() {
            return value;
        }

        public void set(int value, @Nullable MinecraftServer server) {
            this.value = value;
            this.onChanged(server);
        }

        @Override
        protected void onChanged(@Nullable MinecraftServer server) {
            if (server != null) callback.accept(server, this);
        }

        @Override
        protected void deserialize(String text) {
            // Text that is not a whole number leaves the current value in place here, unlike
            // Minecraft, which sets the rule to 0.
            try {
                this.value = Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
            }
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }

        @Override
        public int getCommandResult() {
            return value;
        }

        @Override
        protected IntegerValue getSelf() {
            return this;
        }

        @Override
        protected IntegerValue copy() {
            return new IntegerValue(this.type, this.value, this.callback);
        }

        @Override
        public void setFrom(IntegerValue other, @Nullable MinecraftServer server) {
            this.value = other.value;
            this.onChanged(server);
        }
    }

    public interface GameRuleTypeVisitor {
        default <T extends Value<T>> void visit(Key<T> key, Type<T> type) {
        }

        default void visitBoolean(Key<BooleanValue> key, Type<BooleanValue> type) {
        }

        default void visitInteger(Key<IntegerValue> key, Type<IntegerValue> type) {
        }
    }
}
