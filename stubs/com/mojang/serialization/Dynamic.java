// Stand-in for DataFixerUpper's Dynamic (plain version: a value with its ops).
package com.mojang.serialization;

/**
 * Lacks the library's field and typed accessors, such as get and asString.
 */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public Dynamic(DynamicOps<T> ops) {
        this(ops, ops.empty());
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    public <A> DataResult<A> read(Decoder<? extends A> decoder) {
        return decoder.parse(ops, value).map(a -> (A) a);
    }

    @Override
    public String toString() {
        return "Dynamic[" + value + "]";
    }
}
