// Stand-in for NeoForge's RegisterGuiLayersEvent (mod bus): a registered layer is drawn each frame by running
// its LayeredDraw.Layer between the RenderGuiLayerEvent Pre/Post for its id.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public RegisterGuiLayersEvent() {}

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) { Minecraft.getInstance().gui.addLayer(id, layer, null, false); }
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { Minecraft.getInstance().gui.addLayer(id, layer, null, true); }
    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { Minecraft.getInstance().gui.addLayer(id, layer, other, false); }
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { Minecraft.getInstance().gui.addLayer(id, layer, other, true); }
}
