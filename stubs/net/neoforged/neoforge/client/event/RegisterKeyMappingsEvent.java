// Stand-in for NeoForge's RegisterKeyMappingsEvent (mod bus): mod key mappings join the client's Options.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) { this.options = options; }

    public RegisterKeyMappingsEvent() { this(net.minecraft.client.Minecraft.getInstance().options); }

    public void register(KeyMapping key) { options.addKeyMapping(key); }
}
