// Stand-in for Minecraft's Screen: real widget lists, focus and input routing to children (a click on a
// button runs its OnPress); drawing draws nothing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    @Nullable protected Minecraft minecraft;
    private boolean initialized;
    public int width;
    public int height;
    public final List<Renderable> renderables = new ArrayList<>();
    protected Font font;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public Component getNarrationMessage() { return getTitle(); }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** What the game calls each frame: render, then the deferred tooltip (none here). */
    public void renderWithTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // The game's Screen also moves focus with Tab and the arrow keys after the children
        // decline a key, but this stub has no keyboard focus navigation.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() {
        if (minecraft != null) minecraft.popGuiLayer();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T listener) {
        children.add(listener);
        narratables.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.remove(r);
        if (listener instanceof NarratableEntry n) narratables.remove(n);
        children.remove(listener);
        if (getFocused() == listener) setFocused(null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        narratables.clear();
    }

    @Override
    public List<? extends GuiEventListener> children() { return children; }

    protected void clearFocus() { setFocused(null); }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget)).isCanceled()) {
                init();
                setInitialFocus();
            }
            NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
        } else {
            rebuildWidgets();
        }
        initialized = true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.add(r);
        if (listener instanceof NarratableEntry n) narratables.add(n);
        children.add(listener);
    }

    protected void rebuildWidgets() {
        clearWidgets();
        clearFocus();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget)).isCanceled()) {
            init();
            setInitialFocus();
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    protected void init() {}

    protected void setInitialFocus() {}

    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }

    public void tick() {}

    public void removed() {}

    public void added() {}

    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft != null && minecraft.level == null) renderPanorama(guiGraphics, partialTick);
        renderBlurredBackground(partialTick);
        renderMenuBackground(guiGraphics);
    }

    protected void renderBlurredBackground(float partialTick) {}
    protected void renderPanorama(GuiGraphics guiGraphics, float partialTick) {}
    protected void renderMenuBackground(GuiGraphics guiGraphics) {}
    public void renderTransparentBackground(GuiGraphics guiGraphics) {}

    public boolean isPauseScreen() { return true; }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    public static boolean hasControlDown() {
        return InputConstants.isKeyDown(0L, InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(0L, InputConstants.KEY_RCONTROL);
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(0L, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(0L, InputConstants.KEY_RSHIFT);
    }

    public static boolean hasAltDown() {
        return InputConstants.isKeyDown(0L, 342) || InputConstants.isKeyDown(0L, 346);
    }

    public static boolean isCut(int keyCode) { return keyCode == 88 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }
    public static boolean isPaste(int keyCode) { return keyCode == 86 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }
    public static boolean isCopy(int keyCode) { return keyCode == 67 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }
    public static boolean isSelectAll(int keyCode) { return keyCode == 65 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }

    @Nullable public Minecraft getMinecraft() { return minecraft; }
}
