// Stand-in for Minecraft's GuiGraphics: keeps the pose stack, scissor stack and colour, draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();
    private final float[] color = {1f, 1f, 1f, 1f};

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public GuiGraphics(Minecraft minecraft) { this(minecraft, MultiBufferSource.immediate()); }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    /**
     * Does nothing, while the real method ends the batch so that queued draws reach the screen.
     */
    public void flush() {}
    /**
     * Only runs the callback, while the real method also flushes what it drew.
     */
    public void drawManaged(Runnable r) { r.run(); }

    /**
     * The colour is only stored, while the real method sets the render system's shader colour used
     * by later draws.
     */
    public void setColor(float r, float g, float b, float a) { color[0] = r; color[1] = g; color[2] = b; color[3] = a; }

    /**
     * The intersected rectangle is only recorded for containsPointInScissor, while the real method
     * also applies it to the render system's scissor test.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        ScreenRectangle r = new ScreenRectangle(minX, minY, maxX - minX, maxY - minY);
        ScreenRectangle top = scissors.peekLast();
        if (top != null) {
            int l = Math.max(r.left(), top.left()), t = Math.max(r.top(), top.top());
            int rr = Math.min(r.right(), top.right()), b = Math.min(r.bottom(), top.bottom());
            r = new ScreenRectangle(l, t, Math.max(0, rr - l), Math.max(0, b - t));
        }
        scissors.addLast(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    public boolean containsPointInScissor(int x, int y) {
        ScreenRectangle top = scissors.peekLast();
        return top == null || top.containsPoint(x, y);
    }

    public void hLine(int minX, int maxX, int y, int color) {}
    public void hLine(RenderType type, int minX, int maxX, int y, int color) {}
    public void vLine(int x, int minY, int maxY, int color) {}
    public void vLine(RenderType type, int x, int minY, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void drawCenteredString(Font font, String text, int x, int y, int color) {}
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {}

    public int drawString(Font font, @Nullable String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int drawString(Font font, @Nullable String text, float x, float y, int color, boolean dropShadow) {
        return text == null ? 0 : (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {}

    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int width, int height) {}
    public void blit(ResourceLocation atlas, int x, int y, int blitOffset, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation atlas, int x1, int x2, int y1, int y2, int blitOffset, int uWidth, int vHeight, float uOffset, float vOffset, int textureWidth, int textureHeight) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int blitOffset, int width, int height) {}

    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderItem(ItemStack stack, int x, int y, int seed) {}
    public void renderItem(ItemStack stack, int x, int y, int seed, int guiOffset) {}
    public void renderItem(LivingEntity entity, ItemStack stack, int x, int y, int seed) {}
    public void renderFakeItem(ItemStack stack, int x, int y) {}
    public void renderFakeItem(ItemStack stack, int x, int y, int seed) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String text) {}

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {}
    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {}
    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY, ItemStack stack) {}
}
