/*
 * Tells each client which temperature zone its player stands in, checking once a second and
 * sending only when it changes. A server tick handler looks up the zone at each player's position
 * from world data and compares it with the last type sent. On a difference it stores the new type,
 * sends a sync message and shows a notice. The per-player map of last sent types is the shared
 * state: login, respawn, dimension change and logout remove entries, and respawn and dimension
 * change also reset the client to NONE so the next check resends the real zone.
 */
package fr.belretix.eryndorrpcore.temperature;

import fr.belretix.eryndorrpcore.network.temperature.TemperatureSyncMessage;
import fr.belretix.eryndorrpcore.world.TemperatureWorldData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-authoritative temperature sync for clients. */
@EventBusSubscriber
public final class TemperatureManager {
    /**
     * A missing entry is read as NONE, so a player standing in no zone after login receives no
     * packet until they enter one.
     */
    private static final Map<UUID, TemperatureType> LAST_PLAYER_TEMP = new ConcurrentHashMap<>();

    private TemperatureManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        // Example: tick counts 40 and 60 run the check while 41 to 59 return early, which is once
        // a second at 20 ticks per second.
        if ((server.getTickCount() % 20) != 0) {
            return;
        }
        TemperatureWorldData data = TemperatureWorldData.get(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Creative and spectator players are exempt; the NONE packet goes out only while they
            // still have an entry, and the removed entry makes their first survival check resend
            // any zone other than NONE.
            if (player.isCreative() || player.isSpectator()) {
                if (LAST_PLAYER_TEMP.containsKey(player.getUUID())) {
                    LAST_PLAYER_TEMP.remove(player.getUUID());
                    PacketDistributor.sendToPlayer(player, new TemperatureSyncMessage(TemperatureType.NONE.getId()));
                }
                continue;
            }

            TemperatureZone zone = data.getZoneAt(player.serverLevel(), player.position());
            // Standing outside every zone and standing in a zone of type NONE both count as NONE.
            TemperatureType currentTemp = (zone != null) ? zone.getType() : TemperatureType.NONE;
            TemperatureType lastTemp = LAST_PLAYER_TEMP.getOrDefault(player.getUUID(), TemperatureType.NONE);

            if (currentTemp != lastTemp) {
                // Stored before sending, so the same type is not resent at the next check.
                LAST_PLAYER_TEMP.put(player.getUUID(), currentTemp);
                PacketDistributor.sendToPlayer(player, new TemperatureSyncMessage(currentTemp.getId()));

                // Feedback quand le joueur entre dans une zone FROIDE
                if (currentTemp == TemperatureType.COLD) {
                    // The true flag shows the text above the hotbar instead of in chat.
                    player.displayClientMessage(
                        Component.literal("\u2744 Vous \u00eates dans une zone froide...")
                            .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                        true
                    );
                }
                // Feedback quand le joueur entre dans une zone CHAUDE
                else if (currentTemp == TemperatureType.HOT) {
                    player.displayClientMessage(
                        Component.literal("\ud83d\udd25 Vous \u00eates dans une zone chaude...")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                        true
                    );
                }
                // Message quand le joueur sort d'une zone (retour à NONE)
                else if (currentTemp == TemperatureType.NONE && lastTemp != TemperatureType.NONE) {
                    player.displayClientMessage(
                        Component.literal("Vous \u00eates dans une zone neutre...")
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD),
                        true
                    );
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dropped without a packet; the NONE default then applies until a zone is detected.
            LAST_PLAYER_TEMP.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LAST_PLAYER_TEMP.remove(player.getUUID());
            PacketDistributor.sendToPlayer(player, new TemperatureSyncMessage(TemperatureType.NONE.getId()));
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // As on respawn: the client is reset to NONE, and the next tick resends the zone in the new dimension.
            LAST_PLAYER_TEMP.remove(player.getUUID());
            PacketDistributor.sendToPlayer(player, new TemperatureSyncMessage(TemperatureType.NONE.getId()));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Keeps the map from holding entries for players who have left.
        LAST_PLAYER_TEMP.remove(event.getEntity().getUUID());
    }
}
