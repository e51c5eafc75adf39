// Stand-in for DataFixerUpper's DelegatingOps (plain version: forwards every call to another DynamicOps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

/**
 * Only the methods below reach the delegate. Others, such as getList, getMapEntries, getByteBuffer
 * and the bulk mergeToList and mergeToMap, run the DynamicOps defaults, so a delegate's own
 * overrides of them are skipped; the library's DelegatingOps forwards those too.
 */
public abstract class DelegatingOps<T> implements DynamicOps<T> {
    protected final DynamicOps<T> delegate;

    protected DelegatingOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T empty() {
        return delegate.empty();
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, T input) {
        return delegate.convertTo(outOps, input);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public T createNumeric(Number i) {
        return delegate.createNumeric(i);
    }

    @Override
    public T createByte(byte v) {
        return delegate.createByte(v);
    }

    @Override
    public T createShort(short v) {
        return delegate.createShort(v);
    }

    @Override
    public T createInt(int v) {
        return delegate.createInt(v);
    }

    @Override
    public T createLong(long v) {
        return delegate.createLong(v);
    }

    @Override
    public T createFloat(float v) {
        return delegate.createFloat(v);
    }

    @Override
    public T createDouble(double v) {
        return delegate.createDouble(v);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(T input) {
        return delegate.getBooleanValue(input);
    }

    @Override
    public T createBoolean(boolean v) {
        return delegate.createBoolean(v);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public DataResult<T> mergeToList(T list, T value) {
        return delegate.mergeToList(list, value);
    }

    @Override
    public DataResult<T> mergeToMap(T map, T key, T value) {
        return delegate.mergeToMap(map, key, value);
    }

    @Override
    public DataResult<Stream<Pair<T, T>>> getMapValues(T input) {
        return delegate.getMapValues(input);
    }

    @Override
    public DataResult<MapLike<T>> getMap(T input) {
        return delegate.getMap(input);
    }

    @Override
    public T createMap(Stream<Pair<T, T>> map) {
        return delegate.createMap(map);
    }

    @Override
    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    @Override
    public T createList(Stream<T> input) {
        return delegate.createList(input);
    }

    @Override
    public T remove(T input, String key) {
        return delegate.remove(input, key);
    }

    @Override
    public boolean compressMaps() {
        return delegate.compressMaps();
    }

    @Override
    public RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }
}
