// Stand-in for NeoForge's ModConfigSpec: a typed config layout backed by a night-config document.
// Plain version: values are read from the loaded config; defaults are written for missing/invalid ones.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile CommentedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) {
            v.spec = this;
        }
    }

    public boolean isLoaded() {
        return config != null;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public void acceptConfig(CommentedConfig config) {
        this.config = config;
        values.forEach(ConfigValue::clearCache);
    }

    @Override
    public boolean correct(CommentedConfig cfg) {
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            Object raw = cfg.get(v.path);
            if (!v.isValid(raw)) {
                cfg.set(v.path, v.storedDefault());
                changed = true;
            }
            if (v.comment != null) {
                String c = v.comment;
                if (!c.equals(cfg.getComment(v.path))) {
                    cfg.setComment(v.path, c);
                    changed = true;
                }
            }
        }
        return changed;
    }

    public void save() {
        if (config instanceof FileConfig file) {
            file.save();
        }
    }

    public List<ConfigValue<?>> getValues() {
        return Collections.unmodifiableList(values);
    }

    CommentedConfig loadedConfig() {
        CommentedConfig c = config;
        if (c == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded.");
        }
        return c;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();

        public Builder() {
        }

        public Builder comment(String comment) {
            pendingComment.addAll(Arrays.asList(comment.split("\n")));
            return this;
        }

        public Builder comment(String... comment) {
            for (String c : comment) {
                comment(c);
            }
            return this;
        }

        /**
         * Ignores the key and records nothing, unlike NeoForge, which stores it as the translation
         * key of the next value defined.
         */
        public Builder translation(String key) {
            return this;
        }

        /**
         * Records nothing, unlike NeoForge, which marks the next value as needing a world restart
         * to take effect.
         */
        public Builder worldRestart() {
            return this;
        }

        /**
         * Records nothing, unlike NeoForge, which marks the next value as needing a game restart
         * to take effect.
         */
        public Builder gameRestart() {
            return this;
        }

        /**
         * Discards any pending comment, unlike NeoForge's builder, which keeps it as the comment
         * of the pushed section and writes it into the file.
         */
        public Builder push(String path) {
            currentPath.addAll(split(path));
            pendingComment.clear();
            return this;
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            pendingComment.clear();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(name));
            value.path = Collections.unmodifiableList(full);
            if (!pendingComment.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String line : pendingComment) {
                    if (sb.length() > 0) sb.append('\n');
                    sb.append(' ').append(line);
                }
                value.comment = sb.toString();
            }
            pendingComment.clear();
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> cls = defaultValue.getClass();
            return add(path, new ConfigValue<T>(() -> defaultValue, o -> o != null && cls.isInstance(o)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(path, new ConfigValue<T>(() -> defaultValue, validator));
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(path, new ConfigValue<T>(defaultSupplier, validator));
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            return define(String.join(".", path), defaultValue);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            rangeComment(min, max);
            return add(path, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            rangeComment(min, max);
            return add(path, new LongValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            rangeComment(min, max);
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        private void rangeComment(Object min, Object max) {
            pendingComment.add("Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(path, new EnumValue<>(defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<List<? extends T>>(() -> defaultValue,
                    o -> o instanceof List<?> l && !l.isEmpty() && l.stream().allMatch(elementValidator)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<List<? extends T>>(() -> defaultValue,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        List<String> path;
        String comment;
        ModConfigSpec spec;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private T cached;

        ConfigValue(Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        boolean isValid(Object raw) {
            return validator.test(raw);
        }

        Object toStored(T value) {
            return value;
        }

        Object storedDefault() {
            return toStored(getDefault());
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        @Override
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value without assigned Config object present");
            }
            T c = cached;
            if (c == null) {
                Object raw = spec.loadedConfig().get(path);
                c = raw == null || !isValid(raw) ? getDefault() : convert(raw);
                cached = c;
            }
            return c;
        }

        /**
         * Here this is just get(), so the value is validated, converted and cached. NeoForge's
         * getRaw reads the stored value straight from the loaded config and falls back to the
         * default only when the value is absent.
         */
        public T getRaw() {
            return get();
        }

        public void set(T value) {
            spec.loadedConfig().set(path, toStored(value));
            cached = null;
        }

        public void save() {
            spec.save();
        }

        public void clearCache() {
            cached = null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(boolean def) {
            super(() -> def, o -> o instanceof Boolean || (o instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))));
        }

        @Override
        protected Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : Boolean.parseBoolean(raw.toString());
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        public boolean isTrue() {
            return get();
        }

        public boolean isFalse() {
            return !get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(int def, int min, int max) {
            super(() -> def, o -> o instanceof Number n && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max);
        }

        @Override
        protected Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(long def, long min, long max) {
            super(() -> def, o -> o instanceof Number n && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max);
        }

        @Override
        protected Long convert(Object raw) {
            return ((Number) raw).longValue();
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(double def, double min, double max) {
            super(() -> def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        protected Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> implements Supplier<T> {
        private final Class<T> cls;

        @SuppressWarnings("unchecked")
        EnumValue(T def) {
            super(() -> def, o -> o != null && Arrays.stream(def.getDeclaringClass().getEnumConstants())
                    .anyMatch(e -> e.name().equalsIgnoreCase(o.toString())));
            this.cls = (Class<T>) def.getDeclaringClass();
        }

        @Override
        Object toStored(T value) {
            return value.name();
        }

        @Override
        protected T convert(Object raw) {
            if (cls.isInstance(raw)) return cls.cast(raw);
            String s = raw.toString();
            for (T e : cls.getEnumConstants()) {
                if (e.name().equalsIgnoreCase(s)) return e;
            }
            return getDefault();
        }
    }

    static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
