/*
 * Sends fog settings (on/off, start and end distances, and red, green and blue values) from server
 * to client and applies them on the game thread. The client state class is found by name and
 * called through reflection, so this class has no compile-time reference to client code.
 */
package fr.belretix.eryndorrpcore.network.fog;

import java.lang.reflect.Method;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayerFogUpdateMessage(boolean enabled, float startDistance, float endDistance, int red, int green, int blue) implements CustomPacketPayload {

    public static final Type<PlayerFogUpdateMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("playerfog", "update_fog"));


    /**
     * Fields are written and read in one fixed order: a boolean, two floats, three ints. Changing
     * one side alone corrupts decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerFogUpdateMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBoolean(msg.enabled());
                buf.writeFloat(msg.startDistance());
                buf.writeFloat(msg.endDistance());
                buf.writeInt(msg.red());
                buf.writeInt(msg.green());
                buf.writeInt(msg.blue());
            },
            buf -> new PlayerFogUpdateMessage(
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    @Override
    public Type<PlayerFogUpdateMessage> type() {
        return TYPE;
    }


    public static void handleData(final PlayerFogUpdateMessage message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {

                try {
                    Class<?> clientStateClass = Class.forName("fr.belretix.eryndorrpcore.client.fog.ClientFogState");
                    // The lookup needs a public apply method with exactly these six parameter
                    // types. invoke gets a null receiver, so that method must be static.
                    Method applyMethod = clientStateClass.getMethod("apply", boolean.class, float.class, float.class, int.class, int.class, int.class);
                    applyMethod.invoke(null, message.enabled(), message.startDistance(), message.endDistance(), message.red(), message.green(), message.blue());
                } catch (ReflectiveOperationException e) {


                    // Any reflection failure, such as a missing class or method, is rethrown
                    // unchecked, failing the queued work rather than being ignored.
                    throw new RuntimeException("Unable to update client fog state", e);
                }
            });
        }
    }
}
