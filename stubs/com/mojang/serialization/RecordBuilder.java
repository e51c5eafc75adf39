// Stand-in for DataFixerUpper's RecordBuilder (plain version for running the mod without the game).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    default <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops(), value));
    }

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    /**
     * Keeps no Lifecycle; in DataFixerUpper the record builder also carries one, which
     * setLifecycle updates, and this stub has neither.
     */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private DataResult<?> errors = DataResult.success(Boolean.TRUE);

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            entries.put(key, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.resultOrPartial().ifPresent(v -> entries.put(key, v));
            return withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            if (result.isError()) {
                String msg = result.error().get().message();
                if (errors.isError()) {
                    String prev = errors.error().get().message();
                    errors = DataResult.error(() -> prev + "; " + msg);
                } else {
                    errors = DataResult.error(() -> msg);
                }
            }
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> r = ops.mergeToMap(prefix, entries);
            if (errors.isError()) {
                String msg = errors.error().get().message();
                return DataResult.error(() -> msg, r.resultOrPartial().orElse(null));
            }
            return r;
        }
    }
}
