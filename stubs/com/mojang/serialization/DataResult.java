// Stand-in for DataFixerUpper's DataResult (plain version for running the mod without the game):
// a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * The lifecycle argument is dropped: every result in this stub reports stable, while the
     * library's DataResult keeps the lifecycle it is given.
     */
    public static <R> DataResult<R> success(R value, Lifecycle lifecycle) {
        return success(value);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message);
    }

    /**
     * The lifecycle is ignored here as well, as in success.
     */
    public static <R> DataResult<R> error(Supplier<String> message, R partial, Lifecycle lifecycle) {
        return error(message, partial);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(error, Optional.ofNullable(value))) : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) onError.accept(error.get());
        return Optional.ofNullable(value);
    }

    public Optional<R> resultOrPartial() {
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(error.get());
        return value;
    }

    public R getPartialOrThrow() {
        return getPartialOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) throws E {
        if (value == null) throw exception.apply(error != null ? error.get() : "No value");
        return value;
    }

    public R orElse(R other) {
        return isSuccess() ? value : other;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return new DataResult<>(value != null || isSuccess() ? f.apply(value) : null, error);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) {
        if (isError() && value == null) return new DataResult<>(null, error);
        DataResult<R2> next = f.apply(value);
        if (isSuccess()) return next;
        Supplier<String> first = error;
        Supplier<String> msg = next.isError() ? () -> first.get() + "; " + next.error.get() : first;
        return new DataResult<>(next.value, msg);
    }

    public <T> DataResult<T> ap(DataResult<Function<R, T>> f) {
        return f.flatMap(fn -> map(fn::apply));
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        if (isSuccess()) return this;
        Supplier<String> e = error;
        return new DataResult<>(value, () -> f.apply(e.get()));
    }

    public DataResult<R> setPartial(R partial) {
        return isSuccess() ? this : new DataResult<>(partial, error);
    }

    public DataResult<R> setPartial(Supplier<R> partial) {
        return isSuccess() ? this : new DataResult<>(partial.get(), error);
    }

    public DataResult<R> promotePartial(Consumer<String> onError) {
        if (isSuccess()) return this;
        onError.accept(error.get());
        return value != null ? success(value) : this;
    }

    public DataResult<R> ifSuccess(Consumer<? super R> c) {
        if (isSuccess()) c.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> c) {
        error().ifPresent(c);
        return this;
    }

    /**
     * Returns this unchanged and ignores the argument; the library's version gives a result that
     * carries the new lifecycle.
     */
    public DataResult<R> setLifecycle(Lifecycle lifecycle) {
        return this;
    }

    /**
     * Always stable here, even when the result was built with an experimental lifecycle; the
     * library returns the stored one.
     */
    public Lifecycle lifecycle() {
        return Lifecycle.stable();
    }

    public <R2, S> DataResult<S> apply2(java.util.function.BiFunction<R, R2, S> f, DataResult<R2> second) {
        return flatMap(a -> second.map(b -> f.apply(a, b)));
    }

    public boolean hasResultOrPartial() {
        return value != null;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.get() + "'" + (value != null ? ": " + value : "") + "]";
    }

    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
