// Stand-in for Minecraft's Filterable (raw text plus an optional filtered version).
package net.minecraft.server.network;

import java.util.Optional;
import java.util.function.Function;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }

    public T get(boolean filtered) {
        return filtered ? this.filtered.orElse(raw) : raw;
    }

    public <U> Filterable<U> map(Function<T, U> mapper) {
        return new Filterable<>(mapper.apply(raw), filtered.map(mapper));
    }
}
