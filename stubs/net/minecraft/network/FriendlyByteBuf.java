// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf wrapper with the game's read/write helpers
// (VarInt, UTF strings, positions, UUIDs, NBT...). Every plain ByteBuf call goes to the wrapped buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.Registry;

public class FriendlyByteBuf extends ByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf getSource() {
        return source;
    }

    // ---- VarInt / VarLong ----
    public static int getVarIntSize(int value) {
        for (int i = 1; i < 5; i++) {
            if ((value & -1 << i * 7) == 0) return i;
        }
        return 5;
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    public static ByteBuf writeVarInt(ByteBuf buf, int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 128) != 0);
        return value;
    }

    public static ByteBuf writeVarLong(ByteBuf buf, long value) {
        while ((value & -128L) != 0L) {
            buf.writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }

    public int readVarInt() {
        return readVarInt(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(source, value);
        return this;
    }

    public long readVarLong() {
        return readVarLong(source);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        writeVarLong(source, value);
        return this;
    }

    // ---- strings ----
    public static String readUtf(ByteBuf buf, int maxLength) {
        int bytes = readVarInt(buf);
        if (bytes > maxLength * 3) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        }
        if (bytes < 0) {
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (bytes > buf.readableBytes()) {
            throw new DecoderException("Not enough bytes in buffer, expected " + bytes + ", but got " + buf.readableBytes());
        }
        String s = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + bytes);
        if (s.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public static void writeUtf(ByteBuf buf, CharSequence value, int maxLength) {
        if (value.length() > maxLength) {
            throw new EncoderException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return readUtf(source, maxLength);
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        writeUtf(source, value, maxLength);
        return this;
    }

    // ---- game types ----
    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation location) {
        writeUtf(location.toString());
        return this;
    }

    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registryKey) {
        return ResourceKey.create(registryKey, readResourceLocation());
    }

    public void writeResourceKey(ResourceKey<?> key) {
        writeResourceLocation(key.location());
    }

    public <T extends Enum<T>> T readEnum(Class<T> enumClass) {
        return enumClass.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public byte[] readByteArray() {
        return readByteArray(readableBytes());
    }

    public byte[] readByteArray(int maxSize) {
        int size = readVarInt();
        if (size > maxSize) {
            throw new DecoderException("ByteArray with size " + size + " is bigger than allowed " + maxSize);
        }
        byte[] bytes = new byte[size];
        readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /**
     * Minecraft rejects a count larger than the readable bytes before allocating; here any decoded
     * count is allocated, so a corrupt length such as 2000000000 asks for a huge array before
     * reading fails.
     */
    public int[] readVarIntArray() {
        int size = readVarInt();
        int[] a = new int[size];
        for (int i = 0; i < size; i++) a[i] = readVarInt();
        return a;
    }

    public FriendlyByteBuf writeVarIntArray(int[] array) {
        writeVarInt(array.length);
        for (int v : array) writeVarInt(v);
        return this;
    }

    /**
     * Minecraft caps the count at the readable bytes divided by 8 and throws beyond it; this stub
     * allocates whatever count it reads.
     */
    public long[] readLongArray() {
        int size = readVarInt();
        long[] a = new long[size];
        for (int i = 0; i < size; i++) a[i] = readLong();
        return a;
    }

    public FriendlyByteBuf writeLongArray(long[] array) {
        writeVarInt(array.length);
        for (long v : array) writeLong(v);
        return this;
    }

    public BitSet readBitSet() {
        return BitSet.valueOf(readLongArray());
    }

    public void writeBitSet(BitSet bits) {
        writeLongArray(bits.toLongArray());
    }

    @Nullable
    public CompoundTag readNbt() {
        // The 2097152-byte quota has no effect here, since the stub NbtIo ignores the accounter;
        // Minecraft stops a read that exceeds it.
        Tag tag = readNbt(NbtAccounter.create(2097152L));
        if (tag != null && !(tag instanceof CompoundTag)) {
            throw new DecoderException("Not a compound tag: " + tag);
        }
        return (CompoundTag) tag;
    }

    @Nullable
    public Tag readNbt(NbtAccounter accounter) {
        try {
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(source), accounter);
            return tag.getId() == Tag.TAG_END ? null : tag;
        } catch (IOException e) {
            throw new EncoderException(e);
        }
    }

    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        try {
            if (tag == null) {
                source.writeByte(Tag.TAG_END);
            } else {
                NbtIo.writeAnyTag(tag, new ByteBufOutputStream(source));
            }
        } catch (IOException e) {
            throw new EncoderException(e);
        }
        return this;
    }

    // ---- collections ----
    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, StreamDecoder<? super FriendlyByteBuf, T> reader) {
        int size = readVarInt();
        C c = factory.apply(size);
        for (int i = 0; i < size; i++) c.add(reader.decode(this));
        return c;
    }

    public <T> void writeCollection(Collection<T> collection, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeVarInt(collection.size());
        for (T t : collection) writer.encode(this, t);
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readCollection(ArrayList::new, reader);
    }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<? super FriendlyByteBuf, K> keyReader, StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        int size = readVarInt();
        M m = factory.apply(size);
        for (int i = 0; i < size; i++) {
            K k = keyReader.decode(this);
            m.put(k, valueReader.decode(this));
        }
        return m;
    }

    public <K, V> Map<K, V> readMap(StreamDecoder<? super FriendlyByteBuf, K> keyReader, StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        return readMap(HashMap::new, keyReader, valueReader);
    }

    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keyWriter, StreamEncoder<? super FriendlyByteBuf, V> valueWriter) {
        writeVarInt(map.size());
        map.forEach((k, v) -> {
            keyWriter.encode(this, k);
            valueWriter.encode(this, v);
        });
    }

    public <T> Optional<T> readOptional(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? Optional.of(reader.decode(this)) : Optional.empty();
    }

    public <T> void writeOptional(Optional<T> optional, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        if (optional.isPresent()) {
            writeBoolean(true);
            writer.encode(this, optional.get());
        } else {
            writeBoolean(false);
        }
    }

    @Nullable
    public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? reader.decode(this) : null;
    }

    public <T> void writeNullable(@Nullable T value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        if (value != null) {
            writeBoolean(true);
            writer.encode(this, value);
        } else {
            writeBoolean(false);
        }
    }

    // ---- plain ByteBuf, delegated to the wrapped buffer ----
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int newCapacity) { ByteBuf r = source.capacity(newCapacity); return r == source ? this : r; }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public io.netty.buffer.ByteBufAllocator alloc() { return source.alloc(); }
    @Override public java.nio.ByteOrder order() { return source.order(); }
    @Override public ByteBuf order(java.nio.ByteOrder endianness) { ByteBuf r = source.order(endianness); return r == source ? this : r; }
    @Override public ByteBuf unwrap() { ByteBuf r = source.unwrap(); return r == source ? this : r; }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public ByteBuf asReadOnly() { ByteBuf r = source.asReadOnly(); return r == source ? this : r; }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int readerIndex) { ByteBuf r = source.readerIndex(readerIndex); return r == source ? this : r; }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int writerIndex) { ByteBuf r = source.writerIndex(writerIndex); return r == source ? this : r; }
    @Override public ByteBuf setIndex(int readerIndex, int writerIndex) { ByteBuf r = source.setIndex(readerIndex, writerIndex); return r == source ? this : r; }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int size) { return source.isReadable(size); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int size) { return source.isWritable(size); }
    @Override public ByteBuf clear() { ByteBuf r = source.clear(); return r == source ? this : r; }
    @Override public ByteBuf markReaderIndex() { ByteBuf r = source.markReaderIndex(); return r == source ? this : r; }
    @Override public ByteBuf resetReaderIndex() { ByteBuf r = source.resetReaderIndex(); return r == source ? this : r; }
    @Override public ByteBuf markWriterIndex() { ByteBuf r = source.markWriterIndex(); return r == source ? this : r; }
    @Override public ByteBuf resetWriterIndex() { ByteBuf r = source.resetWriterIndex(); return r == source ? this : r; }
    @Override public ByteBuf discardReadBytes() { ByteBuf r = source.discardReadBytes(); return r == source ? this : r; }
    @Override public ByteBuf discardSomeReadBytes() { ByteBuf r = source.discardSomeReadBytes(); return r == source ? this : r; }
    @Override public ByteBuf ensureWritable(int minWritableBytes) { ByteBuf r = source.ensureWritable(minWritableBytes); return r == source ? this : r; }
    @Override public int ensureWritable(int minWritableBytes, boolean force) { return source.ensureWritable(minWritableBytes, force); }
    @Override public boolean getBoolean(int index) { return source.getBoolean(index); }
    @Override public byte getByte(int index) { return source.getByte(index); }
    @Override public short getUnsignedByte(int index) { return source.getUnsignedByte(index); }
    @Override public short getShort(int index) { return source.getShort(index); }
    @Override public short getShortLE(int index) { return source.getShortLE(index); }
    @Override public int getUnsignedShort(int index) { return source.getUnsignedShort(index); }
    @Override public int getUnsignedShortLE(int index) { return source.getUnsignedShortLE(index); }
    @Override public int getMedium(int index) { return source.getMedium(index); }
    @Override public int getMediumLE(int index) { return source.getMediumLE(index); }
    @Override public int getUnsignedMedium(int index) { return source.getUnsignedMedium(index); }
    @Override public int getUnsignedMediumLE(int index) { return source.getUnsignedMediumLE(index); }
    @Override public int getInt(int index) { return source.getInt(index); }
    @Override public int getIntLE(int index) { return source.getIntLE(index); }
    @Override public long getUnsignedInt(int index) { return source.getUnsignedInt(index); }
    @Override public long getUnsignedIntLE(int index) { return source.getUnsignedIntLE(index); }
    @Override public long getLong(int index) { return source.getLong(index); }
    @Override public long getLongLE(int index) { return source.getLongLE(index); }
    @Override public char getChar(int index) { return source.getChar(index); }
    @Override public float getFloat(int index) { return source.getFloat(index); }
    @Override public double getDouble(int index) { return source.getDouble(index); }
    @Override public ByteBuf getBytes(int index, io.netty.buffer.ByteBuf dst) { ByteBuf r = source.getBytes(index, dst); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, io.netty.buffer.ByteBuf dst, int length) { ByteBuf r = source.getBytes(index, dst, length); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, io.netty.buffer.ByteBuf dst, int dstIndex, int length) { ByteBuf r = source.getBytes(index, dst, dstIndex, length); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, byte[] dst) { ByteBuf r = source.getBytes(index, dst); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, byte[] dst, int dstIndex, int length) { ByteBuf r = source.getBytes(index, dst, dstIndex, length); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, java.nio.ByteBuffer dst) { ByteBuf r = source.getBytes(index, dst); return r == source ? this : r; }
    @Override public ByteBuf getBytes(int index, java.io.OutputStream out, int length) throws java.io.IOException { ByteBuf r = source.getBytes(index, out, length); return r == source ? this : r; }
    @Override public int getBytes(int index, java.nio.channels.GatheringByteChannel out, int length) throws java.io.IOException { return source.getBytes(index, out, length); }
    @Override public int getBytes(int index, java.nio.channels.FileChannel out, long position, int length) throws java.io.IOException { return source.getBytes(index, out, position, length); }
    @Override public java.lang.CharSequence getCharSequence(int index, int length, java.nio.charset.Charset charset) { return source.getCharSequence(index, length, charset); }
    @Override public ByteBuf setBoolean(int index, boolean value) { ByteBuf r = source.setBoolean(index, value); return r == source ? this : r; }
    @Override public ByteBuf setByte(int index, int value) { ByteBuf r = source.setByte(index, value); return r == source ? this : r; }
    @Override public ByteBuf setShort(int index, int value) { ByteBuf r = source.setShort(index, value); return r == source ? this : r; }
    @Override public ByteBuf setShortLE(int index, int value) { ByteBuf r = source.setShortLE(index, value); return r == source ? this : r; }
    @Override public ByteBuf setMedium(int index, int value) { ByteBuf r = source.setMedium(index, value); return r == source ? this : r; }
    @Override public ByteBuf setMediumLE(int index, int value) { ByteBuf r = source.setMediumLE(index, value); return r == source ? this : r; }
    @Override public ByteBuf setInt(int index, int value) { ByteBuf r = source.setInt(index, value); return r == source ? this : r; }
    @Override public ByteBuf setIntLE(int index, int value) { ByteBuf r = source.setIntLE(index, value); return r == source ? this : r; }
    @Override public ByteBuf setLong(int index, long value) { ByteBuf r = source.setLong(index, value); return r == source ? this : r; }
    @Override public ByteBuf setLongLE(int index, long value) { ByteBuf r = source.setLongLE(index, value); return r == source ? this : r; }
    @Override public ByteBuf setChar(int index, int value) { ByteBuf r = source.setChar(index, value); return r == source ? this : r; }
    @Override public ByteBuf setFloat(int index, float value) { ByteBuf r = source.setFloat(index, value); return r == source ? this : r; }
    @Override public ByteBuf setDouble(int index, double value) { ByteBuf r = source.setDouble(index, value); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, io.netty.buffer.ByteBuf src) { ByteBuf r = source.setBytes(index, src); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, io.netty.buffer.ByteBuf src, int length) { ByteBuf r = source.setBytes(index, src, length); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, io.netty.buffer.ByteBuf src, int srcIndex, int length) { ByteBuf r = source.setBytes(index, src, srcIndex, length); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, byte[] src) { ByteBuf r = source.setBytes(index, src); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, byte[] src, int srcIndex, int length) { ByteBuf r = source.setBytes(index, src, srcIndex, length); return r == source ? this : r; }
    @Override public ByteBuf setBytes(int index, java.nio.ByteBuffer src) { ByteBuf r = source.setBytes(index, src); return r == source ? this : r; }
    @Override public int setBytes(int index, java.io.InputStream in, int length) throws java.io.IOException { return source.setBytes(index, in, length); }
    @Override public int setBytes(int index, java.nio.channels.ScatteringByteChannel in, int length) throws java.io.IOException { return source.setBytes(index, in, length); }
    @Override public int setBytes(int index, java.nio.channels.FileChannel in, long position, int length) throws java.io.IOException { return source.setBytes(index, in, position, length); }
    @Override public ByteBuf setZero(int index, int length) { ByteBuf r = source.setZero(index, length); return r == source ? this : r; }
    @Override public int setCharSequence(int index, java.lang.CharSequence sequence, java.nio.charset.Charset charset) { return source.setCharSequence(index, sequence, charset); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public char readChar() { return source.readChar(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public ByteBuf readBytes(int length) { ByteBuf r = source.readBytes(length); return r == source ? this : r; }
    @Override public ByteBuf readSlice(int length) { ByteBuf r = source.readSlice(length); return r == source ? this : r; }
    @Override public ByteBuf readRetainedSlice(int length) { ByteBuf r = source.readRetainedSlice(length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(io.netty.buffer.ByteBuf dst) { ByteBuf r = source.readBytes(dst); return r == source ? this : r; }
    @Override public ByteBuf readBytes(io.netty.buffer.ByteBuf dst, int length) { ByteBuf r = source.readBytes(dst, length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(io.netty.buffer.ByteBuf dst, int dstIndex, int length) { ByteBuf r = source.readBytes(dst, dstIndex, length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(byte[] dst) { ByteBuf r = source.readBytes(dst); return r == source ? this : r; }
    @Override public ByteBuf readBytes(byte[] dst, int dstIndex, int length) { ByteBuf r = source.readBytes(dst, dstIndex, length); return r == source ? this : r; }
    @Override public ByteBuf readBytes(java.nio.ByteBuffer dst) { ByteBuf r = source.readBytes(dst); return r == source ? this : r; }
    @Override public ByteBuf readBytes(java.io.OutputStream out, int length) throws java.io.IOException { ByteBuf r = source.readBytes(out, length); return r == source ? this : r; }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel out, int length) throws java.io.IOException { return source.readBytes(out, length); }
    @Override public java.lang.CharSequence readCharSequence(int length, java.nio.charset.Charset charset) { return source.readCharSequence(length, charset); }
    @Override public int readBytes(java.nio.channels.FileChannel out, long position, int length) throws java.io.IOException { return source.readBytes(out, position, length); }
    @Override public ByteBuf skipBytes(int length) { ByteBuf r = source.skipBytes(length); return r == source ? this : r; }
    @Override public ByteBuf writeBoolean(boolean value) { ByteBuf r = source.writeBoolean(value); return r == source ? this : r; }
    @Override public ByteBuf writeByte(int value) { ByteBuf r = source.writeByte(value); return r == source ? this : r; }
    @Override public ByteBuf writeShort(int value) { ByteBuf r = source.writeShort(value); return r == source ? this : r; }
    @Override public ByteBuf writeShortLE(int value) { ByteBuf r = source.writeShortLE(value); return r == source ? this : r; }
    @Override public ByteBuf writeMedium(int value) { ByteBuf r = source.writeMedium(value); return r == source ? this : r; }
    @Override public ByteBuf writeMediumLE(int value) { ByteBuf r = source.writeMediumLE(value); return r == source ? this : r; }
    @Override public ByteBuf writeInt(int value) { ByteBuf r = source.writeInt(value); return r == source ? this : r; }
    @Override public ByteBuf writeIntLE(int value) { ByteBuf r = source.writeIntLE(value); return r == source ? this : r; }
    @Override public ByteBuf writeLong(long value) { ByteBuf r = source.writeLong(value); return r == source ? this : r; }
    @Override public ByteBuf writeLongLE(long value) { ByteBuf r = source.writeLongLE(value); return r == source ? this : r; }
    @Override public ByteBuf writeChar(int value) { ByteBuf r = source.writeChar(value); return r == source ? this : r; }
    @Override public ByteBuf writeFloat(float value) { ByteBuf r = source.writeFloat(value); return r == source ? this : r; }
    @Override public ByteBuf writeDouble(double value) { ByteBuf r = source.writeDouble(value); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(io.netty.buffer.ByteBuf src) { ByteBuf r = source.writeBytes(src); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(io.netty.buffer.ByteBuf src, int length) { ByteBuf r = source.writeBytes(src, length); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(io.netty.buffer.ByteBuf src, int srcIndex, int length) { ByteBuf r = source.writeBytes(src, srcIndex, length); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(byte[] src) { ByteBuf r = source.writeBytes(src); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(byte[] src, int srcIndex, int length) { ByteBuf r = source.writeBytes(src, srcIndex, length); return r == source ? this : r; }
    @Override public ByteBuf writeBytes(java.nio.ByteBuffer src) { ByteBuf r = source.writeBytes(src); return r == source ? this : r; }
    @Override public int writeBytes(java.io.InputStream in, int length) throws java.io.IOException { return source.writeBytes(in, length); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel in, int length) throws java.io.IOException { return source.writeBytes(in, length); }
    @Override public int writeBytes(java.nio.channels.FileChannel in, long position, int length) throws java.io.IOException { return source.writeBytes(in, position, length); }
    @Override public ByteBuf writeZero(int length) { ByteBuf r = source.writeZero(length); return r == source ? this : r; }
    @Override public int writeCharSequence(java.lang.CharSequence sequence, java.nio.charset.Charset charset) { return source.writeCharSequence(sequence, charset); }
    @Override public int indexOf(int fromIndex, int toIndex, byte value) { return source.indexOf(fromIndex, toIndex, value); }
    @Override public int bytesBefore(byte value) { return source.bytesBefore(value); }
    @Override public int bytesBefore(int length, byte value) { return source.bytesBefore(length, value); }
    @Override public int bytesBefore(int index, int length, byte value) { return source.bytesBefore(index, length, value); }
    @Override public int forEachByte(io.netty.util.ByteProcessor processor) { return source.forEachByte(processor); }
    @Override public int forEachByte(int index, int length, io.netty.util.ByteProcessor processor) { return source.forEachByte(index, length, processor); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor processor) { return source.forEachByteDesc(processor); }
    @Override public int forEachByteDesc(int index, int length, io.netty.util.ByteProcessor processor) { return source.forEachByteDesc(index, length, processor); }
    @Override public ByteBuf copy() { ByteBuf r = source.copy(); return r == source ? this : r; }
    @Override public ByteBuf copy(int index, int length) { ByteBuf r = source.copy(index, length); return r == source ? this : r; }
    @Override public ByteBuf slice() { ByteBuf r = source.slice(); return r == source ? this : r; }
    @Override public ByteBuf retainedSlice() { ByteBuf r = source.retainedSlice(); return r == source ? this : r; }
    @Override public ByteBuf slice(int index, int length) { ByteBuf r = source.slice(index, length); return r == source ? this : r; }
    @Override public ByteBuf retainedSlice(int index, int length) { ByteBuf r = source.retainedSlice(index, length); return r == source ? this : r; }
    @Override public ByteBuf duplicate() { ByteBuf r = source.duplicate(); return r == source ? this : r; }
    @Override public ByteBuf retainedDuplicate() { ByteBuf r = source.retainedDuplicate(); return r == source ? this : r; }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int index, int length) { return source.nioBuffer(index, length); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int index, int length) { return source.internalNioBuffer(index, length); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int index, int length) { return source.nioBuffers(index, length); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public java.lang.String toString(java.nio.charset.Charset charset) { return source.toString(charset); }
    @Override public java.lang.String toString(int index, int length, java.nio.charset.Charset charset) { return source.toString(index, length, charset); }
    @Override public int compareTo(io.netty.buffer.ByteBuf buffer) { return source.compareTo(buffer); }
    @Override public ByteBuf retain(int increment) { ByteBuf r = source.retain(increment); return r == source ? this : r; }
    @Override public ByteBuf retain() { ByteBuf r = source.retain(); return r == source ? this : r; }
    @Override public ByteBuf touch() { ByteBuf r = source.touch(); return r == source ? this : r; }
    @Override public ByteBuf touch(java.lang.Object hint) { ByteBuf r = source.touch(hint); return r == source ? this : r; }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int decrement) { return source.release(decrement); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public boolean equals(Object o) { return source.equals(o); }
    @Override public String toString() { return source.toString(); }
}
