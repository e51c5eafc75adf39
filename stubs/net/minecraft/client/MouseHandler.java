// Stand-in for Minecraft's MouseHandler: mouse position in GUI pixels; clicks, releases, drags and scrolls go to
// the open screen with ScreenEvent pre/post as the game does, else to key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    public boolean isLeftPressed() { return activeButton == 0; }
    public boolean isRightPressed() { return activeButton == 1; }
    public boolean isMiddlePressed() { return activeButton == 2; }

    /**
     * The window argument is ignored here, while the real MouseHandler acts only when it names the
     * game window. Also x and y are taken as GUI pixels as they are, while the real class scales
     * window pixels to GUI pixels before handing them to the screen.
     */
    public void onMove(long window, double x, double y) {
        double dx = x - xpos, dy = y - ypos;
        xpos = x;
        ypos = y;
        var screen = minecraft.screen;
        if (screen == null) return;
        screen.mouseMoved(x, y);
        if (activeButton != -1) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x, y, activeButton, dx, dy)).isCanceled()) {
                if (!screen.mouseDragged(x, y, activeButton, dx, dy))
                    NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Post(screen, x, y, activeButton, dx, dy));
            }
        }
    }

    public void onPress(long window, int button, int action, int modifiers) {
        boolean press = action == 1;
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers)).isCanceled()) return;
        var screen = minecraft.screen;
        if (press) activeButton = button; else if (activeButton == button) activeButton = -1;
        if (screen != null) {
            if (press) {
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, xpos, ypos, button)).isCanceled()) {
                    boolean handled = screen.mouseClicked(xpos, ypos, button);
                    NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, xpos, ypos, button, handled));
                }
            } else {
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, xpos, ypos, button)).isCanceled()) {
                    boolean handled = screen.mouseReleased(xpos, ypos, button);
                    NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Post(screen, xpos, ypos, button, handled));
                }
            }
        } else {
            InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(k, press);
            if (press) KeyMapping.click(k);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(xOffset, yOffset, activeButton == 0, activeButton == 2, activeButton == 1, xpos, ypos));
        var screen = minecraft.screen;
        if (screen != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, xpos, ypos, xOffset, yOffset)).isCanceled()) {
                if (!screen.mouseScrolled(xpos, ypos, xOffset, yOffset))
                    NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Post(screen, xpos, ypos, xOffset, yOffset));
            }
        } else if (minecraft.player != null && yOffset != 0) {
            var inv = minecraft.player.getInventory();
            // Each event with a nonzero yOffset moves the slot by exactly one, by its sign, with
            // no scroll sensitivity, fraction carrying or spectator handling as in the real class.
            inv.selected = Math.floorMod(inv.selected - (int) Math.signum(yOffset), 9);
        }
    }

    /** Stand-in helper: move to (x, y) in GUI pixels and click (press + release) a button there. */
    public void click(double x, double y, int button) {
        onMove(0L, x, y);
        onPress(0L, button, 1, 0);
        onPress(0L, button, 0, 0);
    }

    /** Stand-in helper: move to (x, y) in GUI pixels and scroll there. */
    public void scroll(double x, double y, double amount) {
        onMove(0L, x, y);
        onScroll(0L, 0, amount);
    }
}
