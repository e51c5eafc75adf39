// Stand-in for NeoForge's PayloadRegistrar: registers payload types with their codec and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;
    private final boolean optional;
    private final HandlerThread thread;

    public PayloadRegistrar(String version) {
        this(version, false, HandlerThread.MAIN);
    }

    private PayloadRegistrar(String version, boolean optional, HandlerThread thread) {
        this.version = version;
        this.optional = optional;
        this.thread = thread;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        // The handler thread set through executesOn is never passed on, so in this stub it has no
        // effect on where handlers run, unlike NeoForge, where the default HandlerThread.MAIN runs
        // handlers on the main thread.
        NetworkRegistry.register(type, reader, handler, PacketFlow.CLIENTBOUND, version, optional);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, reader, handler, PacketFlow.SERVERBOUND, version, optional);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, reader, handler, null, version, optional);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar commonToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        // This stub makes the same single call as playToClient, with no phase given, unlike
        // NeoForge, where common payloads are registered for both the configuration and play
        // phases.
        NetworkRegistry.register(type, reader, handler, PacketFlow.CLIENTBOUND, version, optional);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar commonToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, reader, handler, PacketFlow.SERVERBOUND, version, optional);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar commonBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, reader, handler, null, version, optional);
        return this;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version, optional, thread);
    }

    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true, thread);
    }

    public PayloadRegistrar executesOn(HandlerThread thread) {
        return new PayloadRegistrar(version, optional, thread);
    }
}
