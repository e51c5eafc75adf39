// Stand-in for Minecraft's StringRepresentable (plain version for running the mod without the game).
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get(), Function.identity());
    }

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnumWithMapping(Supplier<E[]> values, Function<String, String> keyMapper) {
        return new EnumCodec<>(values.get(), keyMapper);
    }

    static <T extends StringRepresentable> Codec<T> fromValues(Supplier<T[]> values) {
        return new StringRepresentableCodec<>(values.get(), Function.identity());
    }

    class StringRepresentableCodec<S extends StringRepresentable> implements Codec<S> {
        private final Map<String, S> byName = new HashMap<>();
        private final Function<String, String> keyMapper;

        public StringRepresentableCodec(S[] values, Function<String, String> keyMapper) {
            this.keyMapper = keyMapper;
            for (S s : values) byName.put(keyMapper.apply(s.getSerializedName()), s);
        }

        @Override
        public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createString(input.getSerializedName()));
        }

        /**
         * Only string names decode here; the game's codec also accepts an element's ordinal as an
         * integer when the format is compressed.
         */
        @Override
        public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                S s = byName.get(keyMapper.apply(name));
                return s != null ? DataResult.success(Pair.of(s, ops.empty())) : DataResult.error(() -> "Unknown element name: " + name);
            });
        }

        @Nullable
        public S byName(@Nullable String name) {
            return name == null ? null : byName.get(keyMapper.apply(name));
        }
    }

    class EnumCodec<E extends Enum<E> & StringRepresentable> extends StringRepresentableCodec<E> {
        public EnumCodec(E[] values, Function<String, String> keyMapper) {
            super(values, keyMapper);
        }

        public E byName(@Nullable String name, E fallback) {
            E e = byName(name);
            return e != null ? e : fallback;
        }
    }
}
