// Stand-in for Minecraft's PlayerList: the logged-in players, operators, login and logout.
// The first player to log in is the one the stand-in client mirrors.
// Respawn: the stand-in has no death screen to click, so tick() respawns every dead player (the client's one
// too) on the server tick after its death, as if "Respawn" were clicked at once; a test may set autoRespawn
// to false and call respawn(...) itself.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlayerList {
    private static final Logger LOGGER = LogManager.getLogger("StandInPlayerList");
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    private final Set<UUID> ops = Collections.synchronizedSet(new HashSet<>());
    /**
     * Fixed at 20 in this stub; the game takes the player limit from the server's settings.
     */
    private final int maxPlayers = 20;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Offline-mode profile for a name, as an offline server makes it. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
    }

    /** Stand-in login: creates the player in the overworld, connects it and fires the login event. */
    public ServerPlayer placeNewPlayer(Connection connection, GameProfile profile) {
        if (getPlayer(profile.getId()) != null) {
            throw new IllegalStateException(profile.getName() + " is already logged in");
        }
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        // This stub uses a fixed spawn point, which any saved position read by loadPlayerData
        // replaces; the game places a new player at the level's shared spawn.
        player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        loadPlayerData(player);
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addNewPlayer(player);
        boolean first = NetworkRegistry.getClientPlayerId() == null;
        if (first) {
            NetworkRegistry.setClientPlayer(player.getUUID());
            Minecraft.getInstance().connectAs(player);
        }
        broadcastSystemMessage(Component.literal(profile.getName() + " joined the game").withStyle(ChatFormatting.YELLOW), false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void remove(ServerPlayer player) {
        if (!players.remove(player)) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayerData(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        playersByUUID.remove(player.getUUID());
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " left the game").withStyle(ChatFormatting.YELLOW), false);
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            remove(p);
        }
    }

    private Path playerFile(UUID id) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat");
    }

    private void loadPlayerData(ServerPlayer player) {
        Path file = playerFile(player.getUUID());
        if (Files.exists(file)) {
            try {
                player.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            } catch (Exception e) {
                LOGGER.warn("Could not load player data of {}", player.getGameProfile().getName(), e);
            }
        }
    }

    public void savePlayerData(ServerPlayer player) {
        try {
            Path file = playerFile(player.getUUID());
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
        } catch (Exception e) {
            LOGGER.warn("Could not save player data of {}", player.getGameProfile().getName(), e);
        }
    }

    public void saveAll() {
        players.forEach(this::savePlayerData);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public List<ServerPlayer> getPlayersWithAddress(String address) {
        // Always empty in this stub; the game returns the players connected from that IP address.
        return new ArrayList<>();
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : players) {
            p.sendSystemMessage(message, overlay);
        }
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer p : players) {
            p.connection.send(packet);
        }
    }

    public void broadcastAll(Packet<?> packet, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        for (ServerPlayer p : players) {
            if (p.level().dimension() == dimension) {
                p.connection.send(packet);
            }
        }
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    public void op(GameProfile profile) {
        // Ops are kept only in memory here, with no permission level, no ops file and nothing sent
        // to the player; the game stores them in its ops list and then calls
        // sendPlayerPermissionLevel.
        ops.add(profile.getId());
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean canBypassPlayerLimit(GameProfile profile) {
        return isOp(profile);
    }

    /**
     * Empty in this stub; the game sends the player its permission level and resends the command
     * tree.
     */
    public void sendPlayerPermissionLevel(ServerPlayer player) {
    }

    public boolean isAllowCheatsForAllPlayers() {
        // Always false in this stub; the game returns its allow-cheats setting, which is set when
        // a world is opened to LAN.
        return false;
    }

    /** Stand-in switch: respawn dead players automatically (there is no death screen to click). */
    public static volatile boolean autoRespawn = true;

    public void tick() {
        if (!autoRespawn) {
            return;
        }
        for (ServerPlayer p : players) {
            // deathTime counts the ticks spent dead: the player has had one tick on the "death screen".
            if (p.isDeadOrDying() && p.deathTime > 0 && !p.isRemoved()) {
                respawn(p, false, Entity.RemovalReason.KILLED);
            }
        }
    }

    /**
     * As the game: a new ServerPlayer for the same profile at its respawn point (its own when set, else the
     * overworld's shared spawn), on the same connection and with the same entity id; restoreFrom copies what
     * survives (and posts PlayerEvent.Clone); the old one leaves its level; then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, reason);
        // The saved respawn point is used without checking that its bed or anchor still stands;
        // the game checks that block and falls back to the shared spawn when it is gone.
        ServerLevel level = player.getRespawnPosition() != null ? server.getLevel(player.getRespawnDimension()) : null;
        net.minecraft.core.BlockPos pos = player.getRespawnPosition();
        float angle = player.getRespawnAngle();
        if (level == null) {
            level = server.overworld();
            pos = level.getSharedSpawnPos();
            angle = level.getSharedSpawnAngle();
        }
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        fresh.connection.getConnection().setPlayer(fresh);
        fresh.connection.getClientConnection().setPlayer(fresh);
        fresh.restoreFrom(player, keepAllPlayerData);
        fresh.setId(player.getId());
        fresh.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, angle, 0.0F);
        level.addRespawnedPlayer(fresh);
        players.add(fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        fresh.remirrorClient();
        net.neoforged.neoforge.event.EventHooks.firePlayerRespawnEvent(fresh, keepAllPlayerData);
        return fresh;
    }
}
