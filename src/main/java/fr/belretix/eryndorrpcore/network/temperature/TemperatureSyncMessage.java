/*
 * Sends one integer temperature id from server to client, where it is passed to the static
 * setTemperature(int) method of a client-side state class. That class is looked up by name through
 * reflection when the packet is handled, so this message holds no compile-time reference to it.
 * The handler acts only on packets bound for the client.
 */
package fr.belretix.eryndorrpcore.network.temperature;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TemperatureSyncMessage(int temperatureId) implements CustomPacketPayload {
    public static final Type<TemperatureSyncMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "temperature_sync"));

    /**
     * The id is written as a plain four-byte int, and the decoder reads back exactly that single
     * int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TemperatureSyncMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
        buffer.writeInt(message.temperatureId);
    }, buffer -> new TemperatureSyncMessage(buffer.readInt()));

    @Override
    public Type<TemperatureSyncMessage> type() {
        return TYPE;
    }

    public static void handleData(final TemperatureSyncMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                try {
                    // The class is resolved from a string, so renaming or moving
                    // ClientTemperatureState fails only at runtime, when this task runs.
                    Class<?> stateClass = Class.forName("fr.belretix.eryndorrpcore.client.temperature.ClientTemperatureState");
                    // Passing a null receiver to invoke requires setTemperature to be static and
                    // to take a primitive int.
                    stateClass.getDeclaredMethod("setTemperature", int.class)
                            .invoke(null, message.temperatureId);
                } catch (ReflectiveOperationException e) {
                    // Any lookup or invocation failure is rethrown unchecked from inside the
                    // queued task.
                    throw new RuntimeException("Impossible de synchroniser la temp\u00e9rature client", e);
                }
            });
        }
    }
}
