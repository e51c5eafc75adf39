// Stand-in for DataFixerUpper's Codec (plain version for running the mod without the game):
// primitive codecs, lists, maps, xmap, fields and optional fields that really encode and decode.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    PrimitiveCodec<Boolean> BOOL = new Prim<>("Bool", DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    PrimitiveCodec<Byte> BYTE = new Prim<>("Byte", (ops, t) -> ops.getNumberValue(t).map(Number::byteValue), DynamicOps::createByte);
    PrimitiveCodec<Short> SHORT = new Prim<>("Short", (ops, t) -> ops.getNumberValue(t).map(Number::shortValue), DynamicOps::createShort);
    PrimitiveCodec<Integer> INT = new Prim<>("Int", (ops, t) -> ops.getNumberValue(t).map(Number::intValue), DynamicOps::createInt);
    PrimitiveCodec<Long> LONG = new Prim<>("Long", (ops, t) -> ops.getNumberValue(t).map(Number::longValue), DynamicOps::createLong);
    PrimitiveCodec<Float> FLOAT = new Prim<>("Float", (ops, t) -> ops.getNumberValue(t).map(Number::floatValue), DynamicOps::createFloat);
    PrimitiveCodec<Double> DOUBLE = new Prim<>("Double", (ops, t) -> ops.getNumberValue(t).map(Number::doubleValue), DynamicOps::createDouble);
    PrimitiveCodec<String> STRING = new Prim<>("String", DynamicOps::getStringValue, DynamicOps::createString);

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return of(encoder, decoder, "Codec[" + encoder + " " + decoder + "]");
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<A>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<List<E>>() {
            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (E e : input) {
                    DataResult<T> r = element.encodeStart(ops, e);
                    // Encoding stops at the first element that fails and returns only its message
                    // with no partial list, whereas DataFixerUpper adds every element through a
                    // list builder and keeps gathering errors.
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.getOrThrow());
                }
                return ops.mergeToList(prefix, out);
            }

            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> {
                        DataResult<E> r = element.parse(ops, t);
                        r.resultOrPartial(errors::add).ifPresent(out::add);
                    });
                    // The second slot is always ops.empty() here, whereas DataFixerUpper puts the
                    // elements that failed to parse there as a list.
                    Pair<List<E>, T> p = Pair.of(List.copyOf(out), ops.empty());
                    if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors), p);
                    return DataResult.success(p);
                });
            }

            @Override
            public String toString() {
                return "ListCodec[" + element + "]";
            }
        };
    }

    static <E> Codec<List<E>> list(Codec<E> element, int min, int max) {
        return list(element).validate(l -> l.size() < min || l.size() > max
                ? DataResult.error(() -> "List size " + l.size() + " out of range [" + min + ", " + max + "]") : DataResult.success(l));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<Map<K, V>>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> b = ops.mapBuilder();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    b.add(keyCodec.encodeStart(ops, e.getKey()).getOrThrow(), elementCodec.encodeStart(ops, e.getValue()));
                }
                return b.build(prefix);
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    map.entries().forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = elementCodec.parse(ops, p.getSecond());
                        k.error().ifPresent(e -> errors.add(e.message()));
                        v.error().ifPresent(e -> errors.add(e.message()));
                        if (k.isSuccess() && v.isSuccess()) out.put(k.getOrThrow(), v.getOrThrow());
                    });
                    // Map.copyOf gives a map with no set iteration order, so the entry order kept
                    // by the LinkedHashMap is lost, unlike DataFixerUpper, which returns an
                    // ordered immutable copy.
                    Pair<Map<K, V>, T> p = Pair.of(Map.copyOf(out), input);
                    if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors), p);
                    return DataResult.success(p);
                });
            }

            @Override
            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]";
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<Either<F, S>>() {
            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> l = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
                if (l.isSuccess()) return l;
                DataResult<Pair<Either<F, S>, T>> r = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
                if (r.isSuccess()) return r;
                // Only full successes are returned here; DataFixerUpper first falls back to either
                // side's partial result before reporting both errors.
                return DataResult.error(() -> "Failed to parse either. First: " + l.error().get().message() + "; Second: " + r.error().get().message());
            }
        };
    }

    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        Codec<A> alt = alternative.xmap(a -> (A) a, a -> { throw new UnsupportedOperationException(); });
        return either(primary, alt).xmap(e -> e.map(Function.identity(), Function.identity()), Either::left);
    }

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<A>() {
            // The codec is cached in a plain field with no locking, so two threads may each call
            // the supplier, unlike DataFixerUpper, which memoizes it through a thread-safe
            // supplier.
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = supplier.get();
                return codec;
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }
        };
    }

    /**
     * The name argument is ignored, so toString gives the default object text, unlike
     * DataFixerUpper, whose recursive codec reports this name.
     */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        Object[] holder = new Object[1];
        Codec<A> lazy = lazyInitialized(() -> (Codec<A>) holder[0]);
        holder[0] = wrapped.apply(lazy);
        return lazy;
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    static Codec<String> string(int minSize, int maxSize) {
        return STRING.validate(s -> s.length() >= minSize && s.length() <= maxSize ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" length out of range [" + minSize + ", " + maxSize + "]"));
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> listOf(int min, int max) {
        return list(this, min, max);
    }

    default Codec<List<A>> sizeLimitedListOf(int max) {
        return list(this, 0, max);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                DataResult<? extends A> a = from.apply(input);
                return a.flatMap(v -> self.encode(v, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }

            @Override
            public String toString() {
                return self + "[xmapped]";
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<A> orElse(A value) {
        Codec<A> self = this;
        return new Codec<A>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> r = self.decode(ops, input);
                return r.isSuccess() ? r : DataResult.success(Pair.of(value, input));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<A>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return self.parse(ops, value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, self.encodeStart(ops, input));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + self + "]";
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<Optional<A>>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return self.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, self.encodeStart(ops, input.get())) : prefix;
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + self + "]";
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        Codec<A> self = this;
        MapCodec<Optional<A>> strict = optionalFieldOf(name);
        return new MapCodec<Optional<A>>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return strict.keys(ops);
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                DataResult<Optional<A>> r = strict.decode(ops, input);
                return r.isSuccess() ? r : DataResult.success(Optional.empty());
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return strict.encode(input, ops, prefix);
            }
        };
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return lenientOptionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new Codec<E>() {
            @Override
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                A t = type.apply(input);
                @SuppressWarnings("unchecked")
                MapCodec<E> c = (MapCodec<E>) codec.apply(t);
                RecordBuilder<T> b = ops.mapBuilder();
                b.add(typeKey, self.encodeStart(ops, t));
                return c.encode(input, ops, b).build(prefix);
            }

            @Override
            public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T typeValue = map.get(typeKey);
                    if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                    return self.parse(ops, typeValue).flatMap(t -> codec.apply(t).decode(ops, map).map(e -> Pair.of((E) e, input)));
                });
            }
        };
    }

    final class Prim<A> implements PrimitiveCodec<A> {
        private final String name;
        private final ReaderFn<A> reader;
        private final WriterFn<A> writer;

        Prim(String name, ReaderFn<A> reader, WriterFn<A> writer) {
            this.name = name;
            this.reader = reader;
            this.writer = writer;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<A> read(DynamicOps<T> ops, T input) {
            return reader.read((DynamicOps<Object>) ops, input);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T write(DynamicOps<T> ops, A value) {
            return (T) writer.write((DynamicOps<Object>) ops, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @FunctionalInterface
    interface ReaderFn<A> {
        DataResult<A> read(DynamicOps<Object> ops, Object input);
    }

    @FunctionalInterface
    interface WriterFn<A> {
        Object write(DynamicOps<Object> ops, A value);
    }
}
