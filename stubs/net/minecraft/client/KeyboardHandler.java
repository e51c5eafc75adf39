// Stand-in for Minecraft's KeyboardHandler: key and character input routed as the game does (to the open screen
// with ScreenEvent pre/post, else to key mappings), plus an in-memory clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    public static final int PRESS = 1, RELEASE = 0, REPEAT = 2;
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { clipboard = text == null ? "" : text; }

    /**
     * The window handle is ignored here; the game drops key events that come from any window but
     * its own.
     */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        // Key state is recorded here by hand, since there is no GLFW to poll; in the game
        // InputConstants reads key state from GLFW.
        InputConstants.setKeyDown(key, action != RELEASE);
        var screen = minecraft.screen;
        if (screen != null) {
            if (action == PRESS || action == REPEAT) {
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers)).isCanceled()) {
                    if (!screen.keyPressed(key, scanCode, modifiers)) {
                        NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, key, scanCode, modifiers));
                    }
                }
            } else {
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(screen, key, scanCode, modifiers)).isCanceled()) {
                    if (!screen.keyReleased(key, scanCode, modifiers)) {
                        NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Post(screen, key, scanCode, modifiers));
                    }
                }
            }
        } else {
            InputConstants.Key k = InputConstants.getKey(key, scanCode);
            if (action == RELEASE) KeyMapping.set(k, false);
            else {
                KeyMapping.set(k, true);
                if (action == PRESS) KeyMapping.click(k);
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        var screen = minecraft.screen;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) {
            if (NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, c, modifiers)).isCanceled()) continue;
            if (!screen.charTyped(c, modifiers)) NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Post(screen, c, modifiers));
        }
    }

    /** Stand-in helper: press and release a key. */
    public void press(int key) {
        keyPress(0L, key, 0, PRESS, 0);
        keyPress(0L, key, 0, RELEASE, 0);
    }

    /** Stand-in helper: types each character of the text (as charTyped events). */
    public void type(String text) {
        text.codePoints().forEach(cp -> charTyped(0L, cp, 0));
    }
}
