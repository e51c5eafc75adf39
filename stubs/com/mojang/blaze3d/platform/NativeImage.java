// Stand-in for Blaze3D's NativeImage: pixels held in a Java array (decoded with javax.imageio), no GPU upload.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width; this.height = height; this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a PNG");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++)
            for (int x = 0; x < out.width; x++) out.pixels[y * out.width + x] = img.getRGB(x, y);
        return out;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * No bounds check here, unlike Blaze3D, which throws for a point outside the image; an x past
     * the width reads the next row.
     */
    public int getPixelRGBA(int x, int y) { check(); return pixels[y * width + x]; }
    public void setPixelRGBA(int x, int y, int c) { check(); pixels[y * width + x] = c; }
    private void check() { if (pixels == null) throw new IllegalStateException("Image is not allocated."); }
    @Override public void close() { pixels = null; }
}
