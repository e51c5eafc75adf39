// Stand-in for Minecraft's TagParser (plain SNBT reader for running the mod without the game).
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

public class TagParser {
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        return new TagParser(new StringReader(text)).readSingleStruct();
    }

    CompoundTag readSingleStruct() throws CommandSyntaxException {
        CompoundTag tag = readStruct();
        reader.skipWhitespace();
        if (reader.canRead()) throw error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String msg) {
        return new SimpleCommandExceptionType(Component.literal(msg)).createWithContext(reader);
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw error("Expected value");
        char c = reader.peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        return readTypedValue();
    }

    private Tag readTypedValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        if (StringReader.isQuotedStringStart(reader.peek())) return StringTag.valueOf(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) {
            reader.setCursor(start);
            throw error("Expected value");
        }
        return type(s);
    }

    private Tag type(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return FloatTag.valueOf(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return ByteTag.valueOf(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (LONG.matcher(s).matches()) return LongTag.valueOf(Long.parseLong(s.substring(0, s.length() - 1)));
            if (SHORT.matcher(s).matches()) return ShortTag.valueOf(Short.parseShort(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return IntTag.valueOf(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_NS.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s));
            if ("true".equalsIgnoreCase(s)) return ByteTag.ONE;
            if ("false".equalsIgnoreCase(s)) return ByteTag.ZERO;
        } catch (NumberFormatException ignored) {
        }
        return StringTag.valueOf(s);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            reader.skipWhitespace();
            String key = reader.readString();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        if (reader.canRead(2) && !StringReader.isQuotedStringStart(reader.peek()) && reader.peek(1) == ';') {
            char type = reader.read();
            reader.skip();
            List<Long> values = new ArrayList<>();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                Tag t = readValue();
                // Any number is accepted and narrowed by Java casts, so [B;300] stores 44;
                // Minecraft requires each element to have the array's own type, such as 1b in a
                // byte array, and rejects the rest.
                if (!(t instanceof NumericTag n)) throw error("Invalid array element");
                values.add(n.getAsLong());
                if (!hasElementSeparator()) break;
            }
            expect(']');
            switch (Character.toUpperCase(type)) {
                case 'B': {
                    byte[] a = new byte[values.size()];
                    for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue();
                    return new ByteArrayTag(a);
                }
                case 'I': {
                    int[] a = new int[values.size()];
                    for (int i = 0; i < a.length; i++) a[i] = values.get(i).intValue();
                    return new IntArrayTag(a);
                }
                case 'L': return new LongArrayTag(values);
                default: throw error("Invalid array type " + type);
            }
        }
        ListTag list = new ListTag();
        while (reader.canRead() && reader.peek() != ']') {
            Tag t = readValue();
            if (!list.addTag(list.size(), t)) throw error("Can't insert " + t + " into list");
            if (!hasElementSeparator()) break;
        }
        expect(']');
        return list;
    }

    private boolean hasElementSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}
