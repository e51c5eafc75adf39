// Stand-in for Minecraft's Gui (the HUD): the chat, the action-bar message and title, and the HUD layer events
// fired in the game's order each frame; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    @Nullable private Component overlayMessageString;
    private int overlayMessageTime;
    @Nullable private Component title;
    @Nullable private Component subtitle;
    private int titleTime;
    private int tickCount;
    /** Layers drawn each frame, by id, in order (vanilla ones draw nothing; mod ones run their Layer). */
    private final List<ResourceLocation> layers = new ArrayList<>(VanillaGuiLayers.ALL);
    private final Map<ResourceLocation, LayeredDraw.Layer> layerDraws = new HashMap<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() { return chat; }

    public void setOverlayMessage(Component component, boolean animateColor) {
        overlayMessageString = component;
        overlayMessageTime = 60;
        // Printing to standard output is done only by this stub, as is the printing in setTitle
        // and setSubtitle.
        System.out.println("[actionbar] " + component.getString());
    }

    @Nullable public Component getOverlayMessage() { return overlayMessageTime > 0 ? overlayMessageString : null; }

    /**
     * The title lasts 70 ticks here, while the real Gui counts its fade-in, stay and fade-out
     * times together.
     */
    public void setTitle(Component title) { this.title = title; titleTime = 70; System.out.println("[title] " + title.getString()); }
    public void setSubtitle(Component subtitle) { this.subtitle = subtitle; System.out.println("[subtitle] " + subtitle.getString()); }
    public void clear() { title = null; subtitle = null; titleTime = 0; }
    /**
     * Empty here, while the real method restores the default fade-in, stay and fade-out times,
     * which this stub does not keep.
     */
    public void resetTitleTimes() {}

    public int getGuiTicks() { return tickCount; }

    public void tick() {
        tickCount++;
        if (overlayMessageTime > 0) overlayMessageTime--;
        if (titleTime > 0 && --titleTime == 0) { title = null; subtitle = null; }
        chat.tick();
    }

    /** Stand-in: adds a layer (RegisterGuiLayersEvent does this) next to another one, or at an end. */
    public void addLayer(ResourceLocation id, LayeredDraw.Layer draw, @Nullable ResourceLocation other, boolean above) {
        if (layers.contains(id)) throw new IllegalStateException("Layer already registered: " + id);
        int at = other == null ? (above ? layers.size() : 0) : layers.indexOf(other) + (above ? 1 : 0);
        if (other != null && layers.indexOf(other) < 0) throw new IllegalArgumentException("Unknown layer: " + other);
        layers.add(at, id);
        layerDraws.put(id, draw);
    }

    public List<ResourceLocation> getLayers() { return List.copyOf(layers); }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, deltaTracker)).isCanceled()) return;
        for (ResourceLocation id : List.copyOf(layers)) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(guiGraphics, deltaTracker, id)).isCanceled()) {
                LayeredDraw.Layer draw = layerDraws.get(id);
                if (draw != null) draw.render(guiGraphics, deltaTracker);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(guiGraphics, deltaTracker, id));
            }
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
    }
}
