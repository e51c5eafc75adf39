// Stand-in for Minecraft's KeyMapping: a named binding with a held flag and a queue of clicks (no GLFW).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        synchronized (ALL) { ALL.add(this); }
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }
    public boolean isDefault() { return key.equals(defaultKey); }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) { this.isDown = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press as the game registers it: held, and one click queued. */
    public void press() { isDown = true; clickCount++; }

    public void release() { isDown = false; }

    /**
     * The branch here follows the binding's type, so a scancode binding is matched by scanCode
     * even when keyCode is known; the game compares by scancode only when keyCode is -1.
     */
    public boolean matches(int keyCode, int scanCode) {
        return key.getType() == InputConstants.Type.KEYSYM ? key.getValue() == keyCode && keyCode != -1
                : key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    /** Presses every mapping bound to this key (what the keyboard handler does for a key press). */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : all()) if (m.key.equals(key)) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : all()) if (m.key.equals(key)) m.isDown = down;
    }

    /**
     * Queued clicks survive here; in the game, releasing a mapping also sets its click count to
     * zero.
     */
    public static void releaseAll() { for (KeyMapping m : all()) m.isDown = false; }

    private static List<KeyMapping> all() { synchronized (ALL) { return new ArrayList<>(ALL); } }

    @Override
    public int compareTo(KeyMapping o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }
}
