// Stand-in for Minecraft's NbtOps (plain DynamicOps over NBT tags for running the mod without the game).
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    static final Codec<CompoundTag> COMPOUND_CODEC = new Codec<CompoundTag>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
            T value = ops == INSTANCE ? (T) input.copy() : INSTANCE.convertTo(ops, input);
            return prefix == null || prefix.equals(ops.empty()) ? DataResult.success(value) : ops.mergeToMap(prefix, ops.getMap(value).getOrThrow());
        }

        @Override
        public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag;
            if (ops.getStringValue(input).result().isPresent()) {
                try {
                    tag = TagParser.parseTag(ops.getStringValue(input).getOrThrow());
                } catch (Exception e) {
                    return DataResult.error(() -> "Invalid SNBT: " + e.getMessage());
                }
            } else {
                tag = ops == INSTANCE ? ((Tag) input).copy() : ops.convertTo(INSTANCE, input);
            }
            if (tag instanceof CompoundTag c) return DataResult.success(Pair.of(c, ops.empty()));
            if (tag == EndTag.INSTANCE) return DataResult.success(Pair.of(new CompoundTag(), ops.empty()));
            Tag t = tag;
            return DataResult.error(() -> "Not a compound tag: " + t);
        }

        @Override
        public String toString() {
            return "CompoundTag";
        }
    };

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input == null) return outOps.empty();
        switch (input.getId()) {
            case Tag.TAG_END: return outOps.empty();
            case Tag.TAG_BYTE: return outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT: return outOps.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT: return outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG: return outOps.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT: return outOps.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE: return outOps.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_STRING: return outOps.createString(input.getAsString());
            case Tag.TAG_BYTE_ARRAY: return outOps.createByteList(java.nio.ByteBuffer.wrap(((ByteArrayTag) input).getAsArray()));
            case Tag.TAG_INT_ARRAY: return outOps.createIntList(java.util.Arrays.stream(((IntArrayTag) input).getAsArray()));
            case Tag.TAG_LONG_ARRAY: return outOps.createLongList(java.util.Arrays.stream(((LongArrayTag) input).getAsArray()));
            default: return DynamicOps.convertGeneric(this, outOps, input);
        }
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number");
    }

    @Override
    public Tag createNumeric(Number i) {
        // Picks the tag type from the boxed class, so an Integer becomes an int tag; Minecraft's
        // version turns every number into a double tag.
        if (i instanceof Integer v) return IntTag.valueOf(v);
        if (i instanceof Long v) return LongTag.valueOf(v);
        if (i instanceof Byte v) return ByteTag.valueOf(v);
        if (i instanceof Short v) return ShortTag.valueOf(v);
        if (i instanceof Float v) return FloatTag.valueOf(v);
        return DoubleTag.valueOf(i.doubleValue());
    }

    @Override
    public Tag createByte(byte v) {
        return ByteTag.valueOf(v);
    }

    @Override
    public Tag createShort(short v) {
        return ShortTag.valueOf(v);
    }

    @Override
    public Tag createInt(int v) {
        return IntTag.valueOf(v);
    }

    @Override
    public Tag createLong(long v) {
        return LongTag.valueOf(v);
    }

    @Override
    public Tag createFloat(float v) {
        return FloatTag.valueOf(v);
    }

    @Override
    public Tag createDouble(double v) {
        return DoubleTag.valueOf(v);
    }

    @Override
    public Tag createBoolean(boolean v) {
        return ByteTag.valueOf(v);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string");
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (!(list instanceof CollectionTag) && list != EndTag.INSTANCE) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        List<Tag> all = new ArrayList<>();
        if (list instanceof CollectionTag<?> c) all.addAll(c);
        all.add(value);
        return DataResult.success(createList(all.stream()));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != EndTag.INSTANCE) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag)) return DataResult.error(() -> "key is not a string: " + key, map);
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        out.put(key.getAsString(), value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))));
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag c = new CompoundTag();
        map.forEach(p -> c.put(p.getFirst().getAsString(), p.getSecond()));
        return c;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) {
            if (l.getElementType() == Tag.TAG_COMPOUND) {
                return DataResult.success(l.stream().map(t -> {
                    CompoundTag c = (CompoundTag) t;
                    return c.size() == 1 && c.contains("") ? c.get("") : t;
                }));
            }
            return DataResult.success(l.stream());
        }
        if (input instanceof ByteArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (byte b : a.getAsArray()) out.add(ByteTag.valueOf(b));
            return DataResult.success(out.stream());
        }
        if (input instanceof IntArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (int b : a.getAsArray()) out.add(IntTag.valueOf(b));
            return DataResult.success(out.stream());
        }
        if (input instanceof LongArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (long b : a.getAsArray()) out.add(LongTag.valueOf(b));
            return DataResult.success(out.stream());
        }
        return DataResult.error(() -> "Not a list");
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        // Always yields a list tag, so a stream made only of byte, int or long tags stays a list
        // here, whereas Minecraft packs it into the matching byte, int or long array tag.
        List<Tag> items = input.toList();
        ListTag list = new ListTag();
        boolean mixed = items.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag t : items) {
            if (mixed) {
                CompoundTag wrap = new CompoundTag();
                wrap.put("", t);
                list.add(wrap);
            } else {
                list.add(t);
            }
        }
        return list;
    }

    @Override
    public Tag createByteList(java.nio.ByteBuffer input) {
        byte[] bytes = new byte[input.remaining()];
        input.duplicate().get(bytes);
        return new ByteArrayTag(bytes);
    }

    @Override
    public Tag createIntList(java.util.stream.IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public Tag createLongList(java.util.stream.LongStream input) {
        return new LongArrayTag(input.toArray());
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag c) {
            CompoundTag out = c.copy();
            out.remove(key);
            return out;
        }
        return input;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
