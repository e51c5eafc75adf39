// The stand-in game: one game thread in SidedThreadGroups.SERVER that loads the mod (StandInLoader),
// starts the server, and then runs the integrated server and the client in turn, 20 ticks a second when
// started by hand (autoTick), or tick by tick when a test drives it. Not part of the real FML API.
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.util.thread.SidedThreadGroups;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class StandInGame {
    private static final Logger LOGGER = LogManager.getLogger("StandInGame");
    private static final LinkedBlockingQueue<Runnable> TASKS = new LinkedBlockingQueue<>();
    @Nullable
    private static volatile Thread gameThread;
    @Nullable
    private static volatile MinecraftServer server;
    private static volatile boolean running;
    private static volatile boolean autoTick;
    @Nullable
    private static CompletableFuture<Void> started;

    private StandInGame() {
    }

    /** Starts the game thread once: loads the mod and starts the server. Later calls return the same future. */
    public static synchronized CompletableFuture<Void> start(boolean tickByItself) {
        if (started != null) {
            return started;
        }
        autoTick = tickByItself;
        started = new CompletableFuture<>();
        running = true;
        Thread t = new Thread(SidedThreadGroups.SERVER, StandInGame::run, "Server thread");
        t.setDaemon(true);
        gameThread = t;
        t.start();
        return started;
    }

    /** Starts the game (if needed) and waits until the server has started; rethrows a loading failure. */
    public static void startAndWait(boolean tickByItself) {
        try {
            start(tickByItself).get();
        } catch (ExecutionException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException r) throw r;
            if (c instanceof Error err) throw err;
            throw new RuntimeException(c);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    public static boolean isRunning() {
        return running;
    }

    @Nullable
    public static Thread gameThread() {
        return gameThread;
    }

    public static boolean isGameThread() {
        return Thread.currentThread() == gameThread;
    }

    @Nullable
    public static MinecraftServer server() {
        return server;
    }

    private static void run() {
        try {
            StandInLoader.loadMods();
            startServer();
            started.complete(null);
        } catch (Throwable t) {
            LOGGER.error("The stand-in game failed to start", t);
            running = false;
            started.completeExceptionally(t);
            return;
        }
        long nextTick = System.nanoTime();
        while (running) {
            try {
                long wait = autoTick ? Math.max(0L, nextTick - System.nanoTime()) : TimeUnit.MILLISECONDS.toNanos(50);
                Runnable task = TASKS.poll(wait, TimeUnit.NANOSECONDS);
                if (task != null) {
                    task.run();
                }
                MinecraftServer s = server;
                if (s != null) s.runAllTasks();
                NetworkRegistry.pump();
                if (autoTick && System.nanoTime() >= nextTick && running) {
                    tick();
                    nextTick += 50_000_000L;
                    if (System.nanoTime() - nextTick > 2_000_000_000L) nextTick = System.nanoTime();
                }
            } catch (InterruptedException e) {
                break;
            } catch (Throwable t) {
                LOGGER.error("Error on the game thread", t);
            }
        }
        shutdown();
    }

    private static void startServer() {
        MinecraftServer s = new MinecraftServer();
        server = s;
        ServerLifecycleHooks.setCurrentServer(s);
        Commands.CommandSelection selection = Commands.CommandSelection.DEDICATED;
        CommandBuildContext context = s.createCommands(selection);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(s.getCommands().getDispatcher(), selection, context));
        StandInLoader.loadConfigs(t -> t == ModConfig.Type.SERVER);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(s));
        s.createLevels();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(s));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(s));
        System.out.println("[server] Done: stand-in server started");
    }

    /** One game tick: the server, the packets to the client, the client, the packets back. */
    public static void tick() {
        MinecraftServer s = server;
        if (s == null) return;
        s.tickServer(() -> true);
        NetworkRegistry.pump();
        Minecraft.getInstance().tick();
        NetworkRegistry.pump();
    }

    /** Logs a player in (offline profile); op makes it an operator. Runs on the game thread. */
    public static ServerPlayer login(String name, boolean op) {
        return call(() -> {
            MinecraftServer s = server;
            GameProfile profile = PlayerList.offlineProfile(name);
            if (op) s.getPlayerList().op(profile);
            ServerPlayer p = s.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), profile);
            NetworkRegistry.pump();
            return p;
        });
    }

    /**
     * A line typed by a player: "/..." is a command, anything else chat. The client's player types into
     * the client (client commands first, then the server); other players straight to the server.
     */
    public static void typeLine(ServerPlayer player, String line) {
        run(() -> {
            boolean client = NetworkRegistry.isClientPlayer(player) && Minecraft.getInstance().getConnection() != null;
            if (line.startsWith("/")) {
                String cmd = line.substring(1);
                if (client) Minecraft.getInstance().getConnection().sendCommand(cmd);
                else player.connection.handleChatCommand(cmd);
            } else if (!line.isBlank()) {
                if (client) Minecraft.getInstance().getConnection().sendChat(line);
                else player.connection.handleChat(line);
            }
            server.runAllTasks();
            NetworkRegistry.pump();
        });
    }

    /** Runs n game ticks on the game thread and waits for them. */
    public static void tick(int n) {
        run(() -> {
            for (int i = 0; i < n; i++) tick();
        });
    }

    /** Runs a task on the game thread and waits for it (directly when already on it). */
    public static void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    public static <T> T call(Callable<T> task) {
        if (isGameThread()) {
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        CompletableFuture<T> f = new CompletableFuture<>();
        TASKS.add(() -> {
            try {
                f.complete(task.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        try {
            return f.get();
        } catch (ExecutionException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException r) throw r;
            if (c instanceof Error err) throw err;
            throw new RuntimeException(c);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /** Work for the game thread: run now when already on it, else at its next chance. Failures are logged. */
    public static CompletableFuture<Void> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    public static <T> CompletableFuture<T> submit(Supplier<T> task) {
        CompletableFuture<T> f = new CompletableFuture<>();
        Runnable r = () -> {
            try {
                f.complete(task.get());
            } catch (Throwable t) {
                LOGGER.error("Error in work queued for the game thread", t);
                f.completeExceptionally(t);
            }
        };
        if (isGameThread() || gameThread == null) {
            r.run();
        } else {
            TASKS.add(r);
        }
        return f;
    }

    /** Wakes the game thread (work was handed to the server). */
    public static void wake() {
        TASKS.add(() -> {
        });
    }

    /** Stops the server (logs everyone out, saves) and the game thread; waits when called from another thread. */
    public static void stop() {
        if (!running) return;
        if (isGameThread()) {
            running = false;
            return;
        }
        TASKS.add(() -> running = false);
        Thread t = gameThread;
        if (t != null) {
            try {
                t.join(10_000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void shutdown() {
        MinecraftServer s = server;
        if (s == null) return;
        try {
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(s));
            s.getPlayerList().removeAll();
            NetworkRegistry.pump();
            StandInLoader.unloadConfigs(t -> t == ModConfig.Type.SERVER);
            s.halt(false);
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(s));
        } catch (Throwable t) {
            LOGGER.error("Error while stopping the server", t);
        } finally {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }
}
