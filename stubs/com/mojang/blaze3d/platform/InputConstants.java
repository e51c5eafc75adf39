// Stand-in for Blaze3D's InputConstants: keys by type and code; "is down" reads a key set the stand-in keeps
// (tests press keys through setKeyDown), never GLFW.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;

    private static final Set<Integer> DOWN = new HashSet<>();

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    /**
     * The window argument is ignored and the answer comes from keys set through setKeyDown;
     * Blaze3D asks GLFW about the given window.
     */
    public static boolean isKeyDown(long window, int key) {
        synchronized (DOWN) { return DOWN.contains(key); }
    }

    /** Stand-in hook: marks a keyboard key as held or released. */
    public static void setKeyDown(int key, boolean down) {
        synchronized (DOWN) { if (down) DOWN.add(key); else DOWN.remove(key); }
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static Key getKey(String name) {
        for (Type t : Type.values()) {
            for (Key k : t.keys.values()) if (k.getName().equals(name)) return k;
        }
        return UNKNOWN;
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key getOrCreate(int value) {
            synchronized (keys) {
                return keys.computeIfAbsent(value, v -> new Key(prefix + "." + (v == -1 ? "unknown" : v), this, v));
            }
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) { this.name = name; this.type = type; this.value = value; }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }
        public Component getDisplayName() {
            if (value == -1) return Component.literal("NONE");
            if (type == Type.KEYSYM && value >= 32 && value < 127) return Component.literal(String.valueOf((char) value));
            if (type == Type.MOUSE) return Component.literal("Button " + (value + 1));
            return Component.literal(name);
        }
        @Override public String toString() { return name; }
    }
}
