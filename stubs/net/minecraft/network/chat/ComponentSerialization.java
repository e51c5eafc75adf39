// Stand-in for Minecraft's ComponentSerialization (plain version: the game's JSON text form,
// a bare string for plain literals, otherwise {"text"|"translate", style fields, "extra"}).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<Component>() {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, write(input, ops));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, ops.empty()));
        }

        @Override
        public String toString() {
            return "Component";
        }
    };
    public static final Codec<Component> FLAT_CODEC = Codec.STRING.flatXmap(s -> {
        try {
            JsonElement json = JsonParser.parseString(s);
            return CODEC.parse(JsonOps.INSTANCE, json);
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Invalid JSON text: " + e.getMessage());
        }
    }, c -> CODEC.encodeStart(JsonOps.INSTANCE, c).map(JsonElement::toString));
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    /**
     * Both trusted codecs are the same objects as the untrusted ones here, whereas the game builds
     * separate trusted stream codecs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> TRUSTED_OPTIONAL_STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    private ComponentSerialization() {
    }

    static <T> T write(Component c, DynamicOps<T> ops) {
        Style style = c.getStyle();
        ComponentContents contents = c.getContents();
        if (contents instanceof PlainTextContents p && style.isEmpty() && c.getSiblings().isEmpty()) {
            return ops.createString(p.text());
        }
        RecordBuilder<T> b = ops.mapBuilder();
        if (contents instanceof TranslatableContents t) {
            b.add("translate", ops.createString(t.getKey()));
            if (t.getFallback() != null) b.add("fallback", ops.createString(t.getFallback()));
            if (t.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object a : t.getArgs()) {
                    if (a instanceof Component ac) args.add(write(ac, ops));
                    else if (a instanceof Number n) args.add(ops.createNumeric(n));
                    else if (a instanceof Boolean bo) args.add(ops.createBoolean(bo));
                    else args.add(ops.createString(String.valueOf(a)));
                }
                b.add("with", ops.createList(args.stream()));
            }
        } else if (contents instanceof PlainTextContents p) {
            b.add("text", ops.createString(p.text()));
        } else {
            // Contents that are neither plain text nor translatable are written as a "text" field
            // holding their flattened string. The game instead writes keybind, score, selector and
            // nbt contents under their own keys, so that form is lost in a round trip.
            b.add("text", ops.createString(c.getString()));
        }
        writeStyle(style, ops, b);
        if (!c.getSiblings().isEmpty()) {
            List<T> extra = new ArrayList<>();
            for (Component s : c.getSiblings()) extra.add(write(s, ops));
            b.add("extra", ops.createList(extra.stream()));
        }
        return b.build(ops.empty()).getOrThrow();
    }

    static <T> void writeStyle(Style s, DynamicOps<T> ops, RecordBuilder<T> b) {
        if (s.getColor() != null) b.add("color", ops.createString(s.getColor().serialize()));
        if (s.bold != null) b.add("bold", ops.createBoolean(s.bold));
        if (s.italic != null) b.add("italic", ops.createBoolean(s.italic));
        if (s.underlined != null) b.add("underlined", ops.createBoolean(s.underlined));
        if (s.strikethrough != null) b.add("strikethrough", ops.createBoolean(s.strikethrough));
        if (s.obfuscated != null) b.add("obfuscated", ops.createBoolean(s.obfuscated));
        if (s.insertion != null) b.add("insertion", ops.createString(s.insertion));
        if (s.font != null) b.add("font", ops.createString(s.font.toString()));
        if (s.clickEvent != null) {
            RecordBuilder<T> e = ops.mapBuilder();
            e.add("action", ops.createString(s.clickEvent.getAction().getSerializedName()));
            e.add("value", ops.createString(s.clickEvent.getValue()));
            b.add("clickEvent", e.build(ops.empty()));
        }
        // Only show_text hover events are written. A style whose hover event is show_item or
        // show_entity gets no "hoverEvent" field at all, while the game serializes all three
        // actions.
        if (s.hoverEvent != null) {
            Component text = s.hoverEvent.getValue(HoverEvent.Action.SHOW_TEXT);
            if (text != null) {
                RecordBuilder<T> e = ops.mapBuilder();
                e.add("action", ops.createString("show_text"));
                e.add("contents", write(text, ops));
                b.add("hoverEvent", e.build(ops.empty()));
            }
        }
    }

    static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        Optional<String> str = ops.getStringValue(input).result();
        if (str.isPresent()) return DataResult.success(Component.literal(str.get()));
        Optional<MapLike<T>> map = ops.getMap(input).result();
        if (map.isEmpty()) {
            Optional<List<T>> list = ops.getStream(input).result().map(st -> st.toList());
            if (list.isPresent() && !list.get().isEmpty()) {
                DataResult<Component> first = read(ops, list.get().get(0));
                if (first.isError()) return first;
                MutableComponent out = first.getOrThrow().copy();
                for (int i = 1; i < list.get().size(); i++) {
                    DataResult<Component> r = read(ops, list.get().get(i));
                    if (r.isError()) return r;
                    out.append(r.getOrThrow());
                }
                return DataResult.success(out);
            }
            Optional<Number> num = ops.getNumberValue(input).result();
            if (num.isPresent()) return DataResult.success(Component.literal(String.valueOf(num.get())));
            return DataResult.error(() -> "Not a text component: " + input);
        }
        MapLike<T> m = map.get();
        MutableComponent out;
        T text = m.get("text");
        T translate = m.get("translate");
        if (translate != null) {
            String key = ops.getStringValue(translate).result().orElse("");
            String fallback = m.get("fallback") == null ? null : ops.getStringValue(m.get("fallback")).result().orElse(null);
            List<Object> args = new ArrayList<>();
            if (m.get("with") != null) {
                for (T a : ops.getStream(m.get("with")).result().map(st -> st.toList()).orElse(List.of())) {
                    Optional<Number> n = ops.getNumberValue(a).result();
                    if (n.isPresent() && ops.getStringValue(a).result().isEmpty()) {
                        args.add(n.get());
                        continue;
                    }
                    DataResult<Component> r = read(ops, a);
                    if (r.isError()) return r;
                    Component rc = r.getOrThrow();
                    args.add(rc.getContents() instanceof PlainTextContents && rc.getStyle().isEmpty() && rc.getSiblings().isEmpty() ? rc.getString() : rc);
                }
            }
            out = Component.translatableWithFallback(key, fallback, args.toArray());
        } else if (text != null) {
            out = Component.literal(ops.getStringValue(text).result().orElse(""));
        } else {
            // Maps holding only a "keybind", "score", "selector" or "nbt" key end up here as
            // errors, although the game's codec reads those content types.
            return DataResult.error(() -> "Unknown text component type: " + input);
        }
        DataResult<Style> style = readStyle(ops, m);
        if (style.isError()) return DataResult.error(() -> style.error().get().message());
        out.setStyle(style.getOrThrow());
        T extra = m.get("extra");
        if (extra != null) {
            for (T e : ops.getStream(extra).result().map(st -> st.toList()).orElse(List.of())) {
                DataResult<Component> r = read(ops, e);
                if (r.isError()) return r;
                out.append(r.getOrThrow());
            }
        }
        return DataResult.success(out);
    }

    private static <T> Optional<Boolean> bool(DynamicOps<T> ops, MapLike<T> m, String key) {
        T v = m.get(key);
        return v == null ? Optional.empty() : ops.getBooleanValue(v).result();
    }

    private static <T> Optional<String> string(DynamicOps<T> ops, MapLike<T> m, String key) {
        T v = m.get(key);
        return v == null ? Optional.empty() : ops.getStringValue(v).result();
    }

    static <T> DataResult<Style> readStyle(DynamicOps<T> ops, MapLike<T> m) {
        Optional<TextColor> color = Optional.empty();
        Optional<String> colorName = string(ops, m, "color");
        if (colorName.isPresent()) {
            DataResult<TextColor> c = TextColor.parseColor(colorName.get());
            if (c.isError()) return DataResult.error(() -> c.error().get().message());
            color = c.result();
        }
        Optional<ClickEvent> click = Optional.empty();
        T ce = m.get("clickEvent");
        if (ce != null) {
            Optional<MapLike<T>> cm = ops.getMap(ce).result();
            if (cm.isPresent()) {
                String action = string(ops, cm.get(), "action").orElse("");
                String value = string(ops, cm.get(), "value").orElse("");
                for (ClickEvent.Action a : ClickEvent.Action.values()) {
                    if (a.getSerializedName().equals(action.toLowerCase(Locale.ROOT))) click = Optional.of(new ClickEvent(a, value));
                }
            }
        }
        Optional<HoverEvent> hover = Optional.empty();
        T he = m.get("hoverEvent");
        if (he != null) {
            Optional<MapLike<T>> hm = ops.getMap(he).result();
            // Reading matches writing: only show_text hover events come back, so a show_item or
            // show_entity hover from game-made JSON is dropped without error.
            if (hm.isPresent() && "show_text".equals(string(ops, hm.get(), "action").orElse(""))) {
                T contents = hm.get().get("contents");
                if (contents != null) {
                    DataResult<Component> c = read(ops, contents);
                    if (c.isSuccess()) hover = Optional.of(new HoverEvent(HoverEvent.Action.SHOW_TEXT, c.getOrThrow()));
                }
            }
        }
        Optional<ResourceLocation> font = string(ops, m, "font").map(ResourceLocation::tryParse);
        return DataResult.success(Style.create(color, bool(ops, m, "bold"), bool(ops, m, "italic"), bool(ops, m, "underlined"),
                bool(ops, m, "strikethrough"), bool(ops, m, "obfuscated"), click, hover, string(ops, m, "insertion"), font));
    }
}
