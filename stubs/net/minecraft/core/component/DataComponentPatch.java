// Stand-in for Minecraft's DataComponentPatch (plain version: components set or removed against a prototype).
// JSON/NBT form as in the game: {"ns:id": value, "!ns:id": {}}.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Collections.emptyMap());
    private static final String REMOVED_PREFIX = "!";

    public static final Codec<DataComponentPatch> CODEC = new Codec<DataComponentPatch>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            RecordBuilder<T> b = ops.mapBuilder();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : input.map.entrySet()) {
                DataComponentType<Object> type = (DataComponentType<Object>) e.getKey();
                if (type.isTransient()) continue;
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) return DataResult.error(() -> "Unregistered data component type " + type);
                if (e.getValue().isPresent()) {
                    b.add(id.toString(), type.codecOrThrow().encodeStart(ops, e.getValue().get()));
                } else {
                    b.add(REMOVED_PREFIX + id, ops.emptyMap());
                }
            }
            return b.build(prefix);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Map<DataComponentType<?>, Optional<?>> out = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                map.entries().forEach(p -> {
                    DataResult<String> key = ops.getStringValue(p.getFirst());
                    if (key.isError()) {
                        errors.add("Component key is not a string");
                        return;
                    }
                    String k = key.getOrThrow();
                    boolean removed = k.startsWith(REMOVED_PREFIX);
                    ResourceLocation id = ResourceLocation.tryParse(removed ? k.substring(1) : k);
                    DataComponentType<Object> type = id == null ? null : (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null) {
                        errors.add("No component with type: '" + k + "'");
                        return;
                    }
                    if (type.isTransient()) {
                        errors.add("Encountered transient component " + id);
                        return;
                    }
                    if (removed) {
                        out.put(type, Optional.empty());
                    } else {
                        DataResult<Object> v = type.codecOrThrow().parse(ops, p.getSecond());
                        if (v.isError()) errors.add(v.error().get().message());
                        else out.put(type, Optional.of(v.getOrThrow()));
                    }
                });
                if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors));
                return DataResult.success(Pair.of(new DataComponentPatch(out), ops.empty()));
            });
        }

        @Override
        public String toString() {
            return "DataComponentPatch";
        }
    };

    /**
     * Component types go over the wire as their ResourceLocation strings through
     * ResourceLocation.STREAM_CODEC, unlike the game, which writes each type's numeric registry
     * id. Bytes from this stub therefore differ from the game's and don't match them. The layout
     * is the same: the added count, the removed count, the added entries, then the removed ids.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch>() {
        @Override
        @SuppressWarnings("unchecked")
        public DataComponentPatch decode(RegistryFriendlyByteBuf buf) {
            int set = ByteBufCodecs.VAR_INT.decode(buf);
            int removed = ByteBufCodecs.VAR_INT.decode(buf);
            Map<DataComponentType<?>, Optional<?>> out = new LinkedHashMap<>();
            for (int i = 0; i < set; i++) {
                DataComponentType<Object> type = (DataComponentType<Object>) typeById(ResourceLocation.STREAM_CODEC.decode(buf));
                StreamCodec<? super RegistryFriendlyByteBuf, Object> sc = type.streamCodec();
                out.put(type, Optional.of(sc.decode(buf)));
            }
            for (int i = 0; i < removed; i++) out.put(typeById(ResourceLocation.STREAM_CODEC.decode(buf)), Optional.empty());
            return out.isEmpty() ? EMPTY : new DataComponentPatch(out);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void encode(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
            List<Map.Entry<DataComponentType<?>, Optional<?>>> set = new ArrayList<>();
            List<DataComponentType<?>> removed = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                if (e.getValue().isPresent()) {
                    // A set entry whose type has no stream codec is skipped here, and the counts
                    // exclude it. In the game every type has a stream codec, made from its
                    // persistent codec when networkSynchronized was never called, so the game
                    // sends such an entry.
                    if (e.getKey().streamCodec() != null) set.add(e);
                } else {
                    removed.add(e.getKey());
                }
            }
            ByteBufCodecs.VAR_INT.encode(buf, set.size());
            ByteBufCodecs.VAR_INT.encode(buf, removed.size());
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : set) {
                DataComponentType<Object> type = (DataComponentType<Object>) e.getKey();
                ResourceLocation.STREAM_CODEC.encode(buf, idOf(type));
                StreamCodec<? super RegistryFriendlyByteBuf, Object> sc = type.streamCodec();
                sc.encode(buf, e.getValue().get());
            }
            for (DataComponentType<?> t : removed) ResourceLocation.STREAM_CODEC.encode(buf, idOf(t));
        }
    };

    private static ResourceLocation idOf(DataComponentType<?> type) {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Unregistered data component type " + type);
        return id;
    }

    private static DataComponentType<?> typeById(ResourceLocation id) {
        DataComponentType<?> t = BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
        if (t == null) throw new IllegalStateException("Unknown data component type " + id);
        return t;
    }

    final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Empty optional: removed; null: not touched by this patch. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableMap(map).entrySet();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public DataComponentPatch forget(Predicate<DataComponentType<?>> drop) {
        if (isEmpty()) return EMPTY;
        Map<DataComponentType<?>, Optional<?>> m = new LinkedHashMap<>(map);
        m.keySet().removeIf(drop);
        return m.isEmpty() ? EMPTY : new DataComponentPatch(m);
    }

    public SplitResult split() {
        DataComponentMap.Builder added = DataComponentMap.builder();
        java.util.Set<DataComponentType<?>> removed = new java.util.LinkedHashSet<>();
        map.forEach((t, v) -> {
            if (v.isPresent()) added.set((DataComponentType<Object>) t, v.get());
            else removed.add(t);
        });
        return new SplitResult(added.build(), removed);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DataComponentPatch p && p.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : map.entrySet()) {
            if (!first) sb.append(", ");
            first = false;
            if (e.getValue().isPresent()) sb.append(e.getKey()).append("=>").append(e.getValue().get());
            else sb.append('!').append(e.getKey());
        }
        return sb.append('}').toString();
    }

    public record SplitResult(DataComponentMap added, java.util.Set<DataComponentType<?>> removed) {
    }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public <T> Builder set(TypedDataComponent<T> component) {
            return set(component.type(), component.value());
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map));
        }
    }
}
