// Stand-in for Minecraft's DataComponentMap (plain map of component type to value).
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = new Simple(Collections.emptyMap());

    static Builder builder() {
        return new Builder();
    }

    /**
     * The result is a snapshot copy made at call time, with first's value winning for a shared
     * type, unlike the game's composite, which is a live view that reads first and then second on
     * each lookup, so later changes to either map don't show here.
     */
    static DataComponentMap composite(DataComponentMap first, DataComponentMap second) {
        Map<DataComponentType<?>, Object> m = new LinkedHashMap<>();
        for (TypedDataComponent<?> c : second) m.put(c.type(), c.value());
        for (TypedDataComponent<?> c : first) m.put(c.type(), c.value());
        return new Simple(m);
    }

    @Nullable
    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T v = get(type);
        return v != null ? v : defaultValue;
    }

    @Nullable
    default <T> TypedDataComponent<T> getTyped(DataComponentType<T> type) {
        T v = get(type);
        return v == null ? null : new TypedDataComponent<>(type, v);
    }

    @Override
    default Iterator<TypedDataComponent<?>> iterator() {
        List<TypedDataComponent<?>> out = new ArrayList<>();
        for (DataComponentType<?> t : keySet()) out.add(TypedDataComponent.createUnchecked((DataComponentType<Object>) t, get(t)));
        return out.iterator();
    }

    default Stream<TypedDataComponent<?>> stream() {
        List<TypedDataComponent<?>> out = new ArrayList<>();
        forEach(out::add);
        return out.stream();
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    default DataComponentMap filter(java.util.function.Predicate<DataComponentType<?>> keep) {
        Map<DataComponentType<?>, Object> m = new LinkedHashMap<>();
        for (TypedDataComponent<?> c : this) {
            if (keep.test(c.type())) m.put(c.type(), c.value());
        }
        return new Simple(m);
    }

    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) {
            this.map = map;
        }

        @Override
        @Nullable
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) map.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return map.keySet();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Simple s && s.map.equals(map);
        }

        @Override
        public int hashCode() {
            return map.hashCode();
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value != null) map.put(type, value);
            else map.remove(type);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (TypedDataComponent<?> c : other) map.put(c.type(), c.value());
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new Simple(new LinkedHashMap<>(map));
        }
    }
}
