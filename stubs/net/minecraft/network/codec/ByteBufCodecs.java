// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs over netty buffers.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readUnsignedShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, v) -> FriendlyByteBuf.writeVarInt(buf, v), FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((buf, v) -> FriendlyByteBuf.writeVarLong(buf, v), FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of(
            (buf, v) -> {
                FriendlyByteBuf.writeVarInt(buf, v.length);
                buf.writeBytes(v);
            },
            buf -> {
                // The length prefix is taken as given and the array is allocated at once.
                // Minecraft's byte-array decoder throws a DecoderException when the length exceeds
                // the buffer's readable bytes.
                byte[] b = new byte[FriendlyByteBuf.readVarInt(buf)];
                buf.readBytes(b);
                return b;
            });
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(
            (buf, v) -> new FriendlyByteBuf(buf).writeNbt(v),
            buf -> {
                Tag t = new FriendlyByteBuf(buf).readNbt(NbtAccounter.create(2097152L));
                if (t == null) throw new DecoderException("Expected non-null compound tag");
                return t;
            });
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(t -> {
        if (t instanceof CompoundTag c) return c;
        throw new DecoderException("Not a compound tag: " + t);
    }, c -> c);
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of(
            (buf, v) -> new FriendlyByteBuf(buf).writeNbt(v.orElse(null)),
            buf -> Optional.ofNullable(new FriendlyByteBuf(buf).readNbt()));

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, v) -> FriendlyByteBuf.writeUtf(buf, v, maxLength), buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return TAG.map(tag -> codec.parse(NbtOps.INSTANCE, tag).getOrThrow(DecoderException::new),
                value -> codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow(EncoderException::new));
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> TAG.encode(buf, codec.encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), value).getOrThrow(EncoderException::new)),
                buf -> codec.parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), TAG.decode(buf)).getOrThrow(DecoderException::new));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, v) -> {
            if (v.isPresent()) {
                buf.writeBoolean(true);
                codec.encode(buf, v.get());
            } else {
                buf.writeBoolean(false);
            }
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((buf, c) -> {
            if (c.size() > maxSize) throw new EncoderException(c.size() + " elements exceeded max size of: " + maxSize);
            FriendlyByteBuf.writeVarInt(buf, c.size());
            for (V v : c) codec.encode(buf, v);
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            if (size > maxSize) throw new DecoderException(size + " elements exceeded max size of: " + maxSize);
            C c = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) c.add(codec.decode(buf));
            return c;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec, int maxSize) {
        return StreamCodec.of((buf, m) -> {
            // Unlike the collection encoder above and Minecraft's map codec, this encoder never
            // compares the size with maxSize. An oversized map is written out and is rejected only
            // when this decoder reads it.
            FriendlyByteBuf.writeVarInt(buf, m.size());
            m.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            if (size > maxSize) throw new DecoderException(size + " elements exceeded max size of: " + maxSize);
            M m = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                K k = keyCodec.decode(buf);
                m.put(k, valueCodec.decode(buf));
            }
            return m;
        });
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        return StreamCodec.of(
                (buf, value) -> {
                    // This stub sends the entry's id as a UTF string looked up in
                    // BuiltInRegistries and ignores the buffer's registry access. Minecraft writes
                    // a VarInt network id taken from the registry it finds through that access.
                    ResourceLocation id = BuiltInRegistries.getOrCreate(registryKey).getKey(value);
                    if (id == null) throw new EncoderException("Can't find id for '" + value + "' in registry " + registryKey.location());
                    FriendlyByteBuf.writeUtf(buf, id.toString(), 32767);
                },
                buf -> {
                    ResourceLocation id = ResourceLocation.parse(FriendlyByteBuf.readUtf(buf, 32767));
                    T value = BuiltInRegistries.getOrCreate(registryKey).get(id);
                    if (value == null) throw new DecoderException("Unknown id " + id + " in registry " + registryKey.location());
                    return value;
                });
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        return StreamCodec.of(
                (buf, holder) -> {
                    // As in registry, ids travel here as strings resolved through
                    // BuiltInRegistries. Minecraft writes the holder's VarInt network id from the
                    // buffer's registry access.
                    ResourceLocation id = holder.unwrapKey().map(ResourceKey::location)
                            .orElseGet(() -> BuiltInRegistries.getOrCreate(registryKey).getKey(holder.value()));
                    if (id == null) throw new EncoderException("Can't find id for '" + holder + "' in registry " + registryKey.location());
                    FriendlyByteBuf.writeUtf(buf, id.toString(), 32767);
                },
                buf -> {
                    ResourceLocation id = ResourceLocation.parse(FriendlyByteBuf.readUtf(buf, 32767));
                    return BuiltInRegistries.getOrCreate(registryKey).getHolder(id)
                            .<Holder<T>>map(h -> h)
                            .orElseThrow(() -> new DecoderException("Unknown id " + id + " in registry " + registryKey.location()));
                });
    }
}
