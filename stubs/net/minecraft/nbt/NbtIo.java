// Stand-in for Minecraft's NbtIo (plain version: binary NBT read/write, gzip for the compressed forms).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Every reader here ignores its NbtAccounter, so no size quota is enforced; Minecraft's accounter
 * makes a read fail once its quota is used up.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        writeUnnamedTag(tag, out);
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, out);
        }
    }

    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) tag.write(out);
    }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            write(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream os = Files.newOutputStream(path)) {
            writeCompressed(tag, os);
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        // An end byte as the root gives an empty compound here, while Minecraft throws because the
        // root is not a compound.
        if (id == Tag.TAG_END) return new CompoundTag();
        in.readUTF();
        Tag t = readPayload(id, in, 0);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in);
        }
    }

    public static Tag readAnyTag(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        return id == Tag.TAG_END ? EndTag.INSTANCE : readPayload(id, in, 0);
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(in, accounter);
        }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream is = Files.newInputStream(path)) {
            return readCompressed(is, accounter);
        }
    }

    static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > Tag.MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = in.readInt();
                List<Tag> list = new ArrayList<>(Math.max(n, 0));
                for (int i = 0; i < n; i++) list.add(readPayload(type, in, depth + 1));
                // A list whose element type is end but whose count is positive is accepted here as
                // a list of end tags; Minecraft rejects it as a list missing its type.
                return new ListTag(list, n > 0 ? type : Tag.TAG_END);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }
}
