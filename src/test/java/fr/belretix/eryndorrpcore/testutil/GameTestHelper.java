package fr.belretix.eryndorrpcore.testutil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Test helper: starts the stand-in game once per JVM through the same loader as the start command
 * (net.minecraft.client.main.Main), tick by tick (no ticking on its own). Tests log players in, type
 * commands and chat as a player, tick, and read what players received. Everything runs on the game
 * thread; the helper waits for it.
 */
public final class GameTestHelper {
    private GameTestHelper() {
    }

    /** Starts the game (mod loading, server start) if it is not running yet, with Dev, the client's player, logged in. */
    public static synchronized MinecraftServer start() {
        // A game directory given on the command line is kept; otherwise target/test-run is used.
        // It is set before startAndWait so the start already sees it.
        System.setProperty("standin.gamedir", System.getProperty("standin.gamedir", "target/test-run"));
        StandInGame.startAndWait(false);
        // Dev is logged in only while no client player exists, so repeated calls never add a
        // second client player.
        if (NetworkRegistry.getClientPlayerId() == null) {
            StandInGame.login("Dev", true);
        }
        return server();
    }

    public static MinecraftServer server() {
        return StandInGame.server();
    }

    /** The logged-in player with this name, logged in first when absent (the first one is the client's, an operator). */
    public static ServerPlayer player(String name) {
        start();
        // Only the login that creates the client's player is made an operator; every later one is
        // not.
        return player(name, NetworkRegistry.getClientPlayerId() == null);
    }

    /** The logged-in player with this name, logged in first when absent, an operator or not. */
    public static ServerPlayer player(String name, boolean op) {
        start();
        // The lookup runs on the game thread. Null means absent, and that player is then logged
        // in.
        ServerPlayer p = call(() -> server().getPlayerList().getPlayerByName(name));
        return p != null ? p : login(name, op);
    }

    /**
     * Logs in even when a player of that name is already on; player(String, boolean) checks first.
     */
    public static ServerPlayer login(String name, boolean op) {
        start();
        return StandInGame.login(name, op);
    }

    /** Runs a command as the player ("/..." or without slash), then delivers the resulting packets. */
    public static void command(ServerPlayer player, String command) {
        // A missing leading slash is added, so "deposit gui" and "/deposit gui" run the same
        // command.
        StandInGame.typeLine(player, command.startsWith("/") ? command : "/" + command);
    }

    /** Sends a chat line as the player. */
    public static void chat(ServerPlayer player, String message) {
        StandInGame.typeLine(player, message);
    }

    /**
     * The game only advances through these calls, so tests tick after every action whose effect
     * they read.
     */
    public static void tick(int n) {
        StandInGame.tick(n);
    }

    /** Runs code on the game thread and returns its result. */
    public static <T> T call(Callable<T> task) {
        return StandInGame.call(task);
    }

    public static void run(Runnable task) {
        StandInGame.run(task);
    }

    /** Everything the player received so far (system, action bar, chat and title messages). */
    public static List<ServerGamePacketListenerImpl.Received> received(ServerPlayer player) {
        return player.connection.received();
    }

    /** The text of the messages the player received so far. */
    public static List<String> messages(ServerPlayer player) {
        // The text of each received entry, in the order received.
        return received(player).stream().map(ServerGamePacketListenerImpl.Received::text).collect(Collectors.toList());
    }

    /**
     * Later messages() and received() calls then see only what arrives after this.
     */
    public static void clearMessages(ServerPlayer player) {
        player.connection.clearReceived();
    }

    /** Errors thrown by payload handlers since the game started. */
    public static List<Throwable> networkErrors() {
        return NetworkRegistry.errors();
    }
}
