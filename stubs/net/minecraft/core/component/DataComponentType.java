// Stand-in for Minecraft's DataComponentType (plain version for running the mod without the game).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public interface DataComponentType<T> {
    Codec<DataComponentType<?>> CODEC = Codec.lazyInitialized(() -> ResourceLocation.CODEC.comapFlatMap(id -> {
        DataComponentType<?> t = BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
        return t != null ? DataResult.success(t) : DataResult.error(() -> "Unknown data component type: " + id);
    }, t -> BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t)));
    Codec<DataComponentType<?>> PERSISTENT_CODEC = CODEC.validate(t -> t.isTransient()
            ? DataResult.error(() -> "Encountered transient component " + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t)) : DataResult.success(t));

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Nullable
    Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> c = codec();
        if (c == null) throw new IllegalStateException(this + " is not a persistent component");
        return c;
    }

    default boolean isTransient() {
        return codec() == null;
    }

    @Nullable
    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    class Builder<T> {
        @Nullable
        private Codec<T> codec;
        @Nullable
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * Does nothing in this stub. In the game it makes the type cache encoded forms of its
         * values.
         */
        public Builder<T> cacheEncoding() {
            return this;
        }

        /**
         * Builds a type even with neither codec set, and then streamCodec() gives null. The game's
         * build falls back to a stream codec made from the persistent codec, and it fails when
         * both are missing.
         */
        public DataComponentType<T> build() {
            return new Simple<>(codec, streamCodec);
        }

        static class Simple<T> implements DataComponentType<T> {
            @Nullable
            private final Codec<T> codec;
            @Nullable
            private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

            Simple(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
                this.codec = codec;
                this.streamCodec = streamCodec;
            }

            @Override
            @Nullable
            public Codec<T> codec() {
                return codec;
            }

            @Override
            @Nullable
            public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                return streamCodec;
            }

            @Override
            public String toString() {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                return id != null ? id.toString() : "DataComponentType[unregistered]";
            }
        }
    }
}
