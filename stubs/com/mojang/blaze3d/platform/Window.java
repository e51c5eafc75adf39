// Stand-in for Blaze3D's Window: fixed GUI size (480x270), no native window.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiWidth;
    private final int guiHeight;
    private final int scale;

    public Window(int guiWidth, int guiHeight, int scale) {
        this.guiWidth = guiWidth; this.guiHeight = guiHeight; this.scale = scale;
    }

    /**
     * Returns a fixed 0; Blaze3D returns the native GLFW window handle.
     */
    public long getWindow() { return 0L; }
    public int getGuiScaledWidth() { return guiWidth; }
    public int getGuiScaledHeight() { return guiHeight; }
    public int getWidth() { return guiWidth * scale; }
    public int getHeight() { return guiHeight * scale; }
    public int getScreenWidth() { return getWidth(); }
    public int getScreenHeight() { return getHeight(); }
    public double getGuiScale() { return scale; }
    public boolean isFullscreen() { return false; }
}
