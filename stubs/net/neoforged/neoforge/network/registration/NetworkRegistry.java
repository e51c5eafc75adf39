// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and the in-process "wire"
// between the stand-in server and client. A payload crosses sides only through its registered
// StreamCodec (encoded when sent, decoded when delivered), then goes to its handler with an
// IPayloadContext for the receiving side. Packets wait in a queue until pump() delivers them (the game
// loop pumps after the server tick and after the client tick).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class NetworkRegistry {
    private static final Logger LOGGER = LogManager.getLogger("StandInNetwork");
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();
    private static final Queue<Runnable> TO_CLIENT = new ConcurrentLinkedQueue<>();
    private static final Queue<Runnable> TO_SERVER = new ConcurrentLinkedQueue<>();
    private static final List<Throwable> ERRORS = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean registrationOpen = true;
    @Nullable
    private static volatile UUID clientPlayerId;

    private NetworkRegistry() {
    }

    record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, @Nullable PacketFlow flow, String version, boolean optional) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<?, T> codec, IPayloadHandler<T> handler,
            @Nullable PacketFlow flow, String version, boolean optional) {
        if (!registrationOpen) {
            throw new IllegalStateException("Cannot register payload " + type.id() + " after the registration phase");
        }
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Cannot register payload " + type.id() + " as it is already registered.");
        }
        PAYLOADS.put(type.id(), new Registration(type, codec, handler, flow, version, optional));
    }

    /** Stand-in hook: called by the loader once RegisterPayloadHandlersEvent is over. */
    public static void closeRegistration() {
        registrationOpen = false;
    }

    /** Stand-in hook: the player the client mirrors (the first player to log in). */
    public static void setClientPlayer(@Nullable UUID id) {
        clientPlayerId = id;
    }

    @Nullable
    public static UUID getClientPlayerId() {
        return clientPlayerId;
    }

    public static boolean isClientPlayer(Player player) {
        return player != null && player.getUUID().equals(clientPlayerId);
    }

    public static boolean hasPayload(ResourceLocation id) {
        return PAYLOADS.containsKey(id);
    }

    /** Errors thrown by payload handlers (logged; tests can check them). */
    public static List<Throwable> errors() {
        return ERRORS;
    }

    private static Registration<?> find(CustomPacketPayload payload, PacketFlow flow) {
        ResourceLocation id = payload.type().id();
        Registration<?> reg = PAYLOADS.get(id);
        if (reg == null || (reg.flow() != null && reg.flow() != flow)) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to the " + (flow.isClientbound() ? "client" : "server") + "!");
        }
        return reg;
    }

    private static RegistryAccess access() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Both sides decode with the server's registries here, or with RegistryAccess.EMPTY when
        // no server is running, unlike the game, where each side's connection supplies its own
        // registry access.
        return server == null ? RegistryAccess.EMPTY : server.registryAccess();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ByteBuf encode(Registration<?> reg, CustomPacketPayload payload) {
        ByteBuf raw = Unpooled.buffer();
        ((StreamCodec) reg.codec()).encode(new RegistryFriendlyByteBuf(raw, access()), payload);
        return raw;
    }

    private static CustomPacketPayload decode(Registration<?> reg, ByteBuf raw) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, access());
        CustomPacketPayload decoded = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + reg.type().id() + " was larger than its codec read (" + buf.readableBytes() + " bytes left)");
        }
        return decoded;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(Registration<?> reg, CustomPacketPayload payload, IPayloadContext context) {
        try {
            ((IPayloadHandler) reg.handler()).handle(payload, context);
        } catch (Throwable t) {
            ERRORS.add(t);
            LOGGER.error("Error handling payload {} ({})", reg.type().id(), context.flow(), t);
        }
    }

    /**
     * Server to client: encodes now (an unregistered payload fails here, as in the game); decodes and
     * handles it on delivery. Only the client's player has a client; for other players the payload
     * is decoded and dropped.
     */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> reg = find(payload, PacketFlow.CLIENTBOUND);
        ByteBuf raw = encode(reg, payload);
        queueToClient(() -> {
            CustomPacketPayload decoded = decode(reg, raw);
            if (isClientPlayer(player)) {
                handle(reg, decoded, new Context(PacketFlow.CLIENTBOUND, player));
            }
        });
    }

    /** Client to server, from the client's player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Registration<?> reg = find(payload, PacketFlow.SERVERBOUND);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        UUID id = clientPlayerId;
        ServerPlayer player = server == null || id == null ? null : server.getPlayerList().getPlayer(id);
        if (player == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: the client is not connected");
        }
        ByteBuf raw = encode(reg, payload);
        TO_SERVER.add(() -> {
            if (player.connection == null || player.connection.isDisconnected()) return;
            handle(reg, decode(reg, raw), new Context(PacketFlow.SERVERBOUND, player));
        });
    }

    /** Stand-in hook: queue work to run on the client side when packets are delivered. */
    public static void queueToClient(Runnable delivery) {
        TO_CLIENT.add(delivery);
    }

    /** Delivers every queued packet both ways (also what those deliveries send), on the game thread. */
    public static int pump() {
        int n = 0;
        // Deliveries can queue further packets, so rounds repeat until both queues are empty or 64
        // rounds have run, and anything still queued then waits for the next pump; in the game,
        // packets travel over connections with no such round limit.
        for (int round = 0; round < 64; round++) {
            Runnable r;
            boolean any = false;
            while ((r = TO_SERVER.poll()) != null) {
                run(r);
                n++;
                any = true;
            }
            while ((r = TO_CLIENT.poll()) != null) {
                run(r);
                n++;
                any = true;
            }
            if (!any) break;
        }
        return n;
    }

    private static void run(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            ERRORS.add(t);
            LOGGER.error("Error delivering packet", t);
        }
    }

    static final class Context implements IPayloadContext {
        private final PacketFlow flow;
        private final ServerPlayer serverPlayer;

        Context(PacketFlow flow, ServerPlayer serverPlayer) {
            this.flow = flow;
            this.serverPlayer = serverPlayer;
        }

        @Override
        public Connection connection() {
            return flow.isClientbound() ? serverPlayer.connection.getClientConnection() : serverPlayer.connection.getConnection();
        }

        @Override
        public Player player() {
            if (flow.isClientbound()) {
                Player p = Minecraft.getInstance().player;
                if (p == null) throw new IllegalStateException("No client player");
                return p;
            }
            return serverPlayer;
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            if (flow.isClientbound()) {
                PacketDistributor.sendToServer(payload);
            } else {
                PacketDistributor.sendToPlayer(serverPlayer, payload);
            }
        }

        @Override
        public void disconnect(Component reason) {
            connection().disconnect(reason);
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return StandInGame.submit(task);
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            return StandInGame.submit(task);
        }

        @Override
        public PacketFlow flow() {
            return flow;
        }
    }
}
