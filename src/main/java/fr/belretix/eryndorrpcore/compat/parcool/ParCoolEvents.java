/*
 * Routes NeoForge player lifecycle events to applyParCoolStamina, so the configured max stamina is
 * reapplied on login, respawn, clone and level join. The config load and reload handlers push the
 * current values to every online player through the running server.
 */
package fr.belretix.eryndorrpcore.compat.parcool;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "eryndorrp_core")
public final class ParCoolEvents {
    private ParCoolEvents() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        ParCoolCompat.applyParCoolStamina(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        ParCoolCompat.applyParCoolStamina(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Clone fires for the new player object created after death or on returning from the End,
        // and getEntity is that new player.
        ParCoolCompat.applyParCoolStamina(event.getEntity());
    }

    // Catch players joining level to assign correct max stamina
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client-side joins are filtered out; server-side joins, including dimension changes,
        // overlap with login and respawn, so one player can be processed several times in a row.
        if (event.getEntity() instanceof Player player && !event.getLevel().isClientSide()) {
            ParCoolCompat.applyParCoolStamina(player);
        }
    }

    /**
     * Reapplies stamina values to online players when the configuration loads or reloads
     */
    public static void onConfigLoad(ModConfigEvent.Loading event) {
        applyConfigUpdate();
    }

    public static void onConfigReload(ModConfigEvent.Reloading event) {
        applyConfigUpdate();
    }

    /**
     * getCurrentServer returns null when no server is running, such as when the config loads
     * before startup, and then nothing is applied; any throwable is swallowed.
     */
    private static void applyConfigUpdate() {
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ParCoolCompat.updateAllOnlinePlayers(server);
            }
        } catch (Throwable ignored) {}
    }
}
