// Stand-in for Minecraft's ScreenRectangle (plain version for running the mod without the game).
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
    private static final ScreenRectangle EMPTY = new ScreenRectangle(0, 0, 0, 0);

    public static ScreenRectangle empty() { return EMPTY; }
    public int right() { return left + width; }
    public int bottom() { return top + height; }
    public boolean containsPoint(int x, int y) { return x >= left && x < right() && y >= top && y < bottom(); }
}
