// Stand-in for Minecraft's DynamicTexture: holds its NativeImage, no upload.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import org.jetbrains.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    @Nullable private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public DynamicTexture(int width, int height, boolean clear) { this.pixels = new NativeImage(width, height, clear); }

    /**
     * Does nothing here; Minecraft's upload copies the pixels into the GPU texture.
     */
    public void upload() {}

    @Nullable public NativeImage getPixels() { return pixels; }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) this.pixels.close();
        this.pixels = pixels;
    }

    @Override
    public void close() {
        if (pixels != null) { pixels.close(); pixels = null; }
        super.close();
    }
}
