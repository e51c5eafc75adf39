// Stand-in for DataFixerUpper's DynamicOps (plain version for running the mod without the game).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    <U> U convertTo(DynamicOps<U> outOps, T input);

    DataResult<Number> getNumberValue(T input);

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    T createNumeric(Number i);

    default T createByte(byte v) {
        return createNumeric(v);
    }

    default T createShort(short v) {
        return createNumeric(v);
    }

    default T createInt(int v) {
        return createNumeric(v);
    }

    default T createLong(long v) {
        return createNumeric(v);
    }

    default T createFloat(float v) {
        return createNumeric(v);
    }

    default T createDouble(double v) {
        return createNumeric(v);
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default T createBoolean(boolean v) {
        return createByte((byte) (v ? 1 : 0));
    }

    DataResult<String> getStringValue(T input);

    T createString(String value);

    DataResult<T> mergeToList(T list, T value);

    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (prefix != null && !prefix.equals(empty())) {
            return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        }
        return DataResult.success(value);
    }

    default DataResult<T> mergeToList(T list, List<T> values) {
        DataResult<T> r = DataResult.success(list);
        for (T v : values) r = r.flatMap(l -> mergeToList(l, v));
        return r;
    }

    DataResult<T> mergeToMap(T map, T key, T value);

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        DataResult<T> r = DataResult.success(map);
        for (Map.Entry<T, T> e : values.entrySet()) r = r.flatMap(m -> mergeToMap(m, e.getKey(), e.getValue()));
        return r;
    }

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        DataResult<T> r = DataResult.success(map);
        for (Pair<T, T> e : values.entries().collect(Collectors.toList())) r = r.flatMap(m -> mergeToMap(m, e.getFirst(), e.getSecond()));
        return r;
    }

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default DataResult<Consumer<java.util.function.BiConsumer<T, T>>> getMapEntries(T input) {
        return getMapValues(input).map(s -> c -> s.forEach(p -> c.accept(p.getFirst(), p.getSecond())));
    }

    T createMap(Stream<Pair<T, T>> map);

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).flatMap(s -> {
            Map<T, T> m = new java.util.LinkedHashMap<>();
            s.forEach(p -> m.put(p.getFirst(), p.getSecond()));
            return DataResult.success(MapLike.forMap(m, this));
        });
    }

    DataResult<Stream<T>> getStream(T input);

    default DataResult<Consumer<Consumer<T>>> getList(T input) {
        return getStream(input).map(s -> s::forEach);
    }

    T createList(Stream<T> input);

    default DataResult<ByteBuffer> getByteBuffer(T input) {
        return getStream(input).flatMap(s -> {
            List<T> list = s.collect(Collectors.toList());
            ByteBuffer buf = ByteBuffer.allocate(list.size());
            for (T t : list) {
                Optional<Number> n = getNumberValue(t).result();
                if (n.isEmpty()) return DataResult.error(() -> "Some elements are not bytes: " + input);
                buf.put(n.get().byteValue());
            }
            buf.flip();
            return DataResult.success(buf);
        });
    }

    default T createByteList(ByteBuffer input) {
        List<T> l = new ArrayList<>();
        for (int i = 0; i < input.limit(); i++) l.add(createByte(input.get(i)));
        return createList(l.stream());
    }

    /**
     * An element that is not a number becomes 0 here, and the result is still a success; the
     * library's getIntStream returns an error when any element is not a number.
     */
    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).map(s -> s.mapToInt(t -> getNumberValue(t, 0).intValue()));
    }

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    /**
     * As in getIntStream, non-numeric elements become 0 here instead of failing as they do in the
     * library.
     */
    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).map(s -> s.mapToLong(t -> getNumberValue(t, 0).longValue()));
    }

    default T createLongList(LongStream input) {
        return createList(input.mapToObj(this::createLong));
    }

    T remove(T input, String key);

    default boolean compressMaps() {
        return false;
    }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(m -> {
            T v = m.get(key);
            return v == null ? DataResult.error(() -> "No element " + key + " in the map " + input) : DataResult.success(v);
        });
    }

    default T set(T input, String key, T value) {
        return mergeToMap(input, createString(key), value).result().orElse(input);
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    /** Generic conversion used by the ops here: map, list, string, number in that order. */
    static <T, U> U convertGeneric(DynamicOps<T> in, DynamicOps<U> out, T input) {
        if (input == null || input.equals(in.empty())) return out.empty();
        Optional<Stream<Pair<T, T>>> map = in.getMapValues(input).result();
        if (map.isPresent()) {
            return out.createMap(map.get().map(p -> Pair.of(in.convertTo(out, p.getFirst()), in.convertTo(out, p.getSecond()))));
        }
        Optional<Stream<T>> list = in.getStream(input).result();
        if (list.isPresent()) return out.createList(list.get().map(t -> in.convertTo(out, t)));
        Optional<String> s = in.getStringValue(input).result();
        if (s.isPresent()) return out.createString(s.get());
        Optional<Number> n = in.getNumberValue(input).result();
        if (n.isPresent()) return out.createNumeric(n.get());
        Optional<Boolean> b = in.getBooleanValue(input).result();
        if (b.isPresent()) return out.createBoolean(b.get());
        return out.empty();
    }
}
