/*
 * Hooks NeoForge player events so that both name-format events take their text from
 * ProfileService, and login triggers a refresh.
 */
package fr.belretix.eryndorrpcore.idcard;

import fr.belretix.eryndorrpcore.profile.ProfileService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Replaces the player's display name and tab list name with the formatted
 * name from ProfileService, and refreshes names on login.
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public final class PlayerNameEventHandler {

    private PlayerNameEventHandler() {
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        Player player = event.getEntity();
        // Null entities are skipped, which leaves the event's default name.
        if (player != null) {
            Component formatted = ProfileService.getFormattedPlayerName(player);
            event.setDisplayname(formatted);
        }
    }

    @SubscribeEvent
    public static void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        Player player = event.getEntity();
        if (player != null) {
            Component formatted = ProfileService.getFormattedPlayerName(player);
            event.setDisplayName(formatted);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are refreshed, since refreshPlayerNames takes a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            ProfileService.refreshPlayerNames(serverPlayer);
        }
    }
}
