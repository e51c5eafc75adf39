/*
 * Tracks which staff members have spy mode turned on and relays spy messages to them. The player
 * UUIDs live only in a concurrent in-memory set. Toggling and setting add or remove entries
 * without checking permission, but every read through isStaffSpyActive rechecks permission and
 * drops players who no longer have it. Both broadcast methods deliver only to players who pass
 * that check.
 */
package fr.belretix.eryndorrpcore.system;

import fr.belretix.eryndorrpcore.command.StaffSpyCommand;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** In-memory toggle for staff spy. */
public final class StaffSpyManager {
    /**
     * Holds UUIDs rather than player objects, so an entry survives a reconnect until the server
     * stops.
     */
    private static final Set<UUID> ACTIVE_STAFF_SPY = ConcurrentHashMap.newKeySet();

    private StaffSpyManager() {
    }

    public static boolean isStaffSpyActive(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        // Permission is checked on every read, so a revoked permission turns spy mode off at the
        // next check without a separate cleanup step.
        if (!hasStaffSpyPermission(player)) {
            ACTIVE_STAFF_SPY.remove(player.getUUID());
            return false;
        }

        return ACTIVE_STAFF_SPY.contains(player.getUUID());
    }

    /**
     * Returns the new state: true when spy mode was just turned on, false when it was turned off
     * or the player is null.
     */
    public static boolean toggleStaffSpy(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        UUID uuid = player.getUUID();
        if (ACTIVE_STAFF_SPY.contains(uuid)) {
            ACTIVE_STAFF_SPY.remove(uuid);
            return false;
        }

        ACTIVE_STAFF_SPY.add(uuid);
        return true;
    }

    public static void setStaffSpy(ServerPlayer player, boolean enabled) {
        if (player == null) {
            return;
        }

        UUID uuid = player.getUUID();
        if (enabled) {
            ACTIVE_STAFF_SPY.add(uuid);
            return;
        }

        ACTIVE_STAFF_SPY.remove(uuid);
    }

    public static boolean hasStaffSpyPermission(ServerPlayer player) {
        // Either the named permission or the operator level from StaffSpyCommand is enough on its
        // own.
        return player != null && (CommandPermissionProcedure.hasPermission(player, StaffSpyCommand.PERMISSION) || player.hasPermissions(StaffSpyCommand.REQUIRED_OP_LEVEL));
    }

    public static void broadcastStaffSpy(MinecraftServer server, ServerPlayer excludedPlayer, Component spyMessage) {
        if (server == null || spyMessage == null) {
            return;
        }

        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            if (!isStaffSpyActive(target)) {
                continue;
            }
            // Players are compared by UUID, so the excluded player is skipped even when a
            // different object stands for the same player.
            if (excludedPlayer != null && target.getUUID().equals(excludedPlayer.getUUID())) {
                continue;
            }
            target.sendSystemMessage(spyMessage);
        }
    }

    /**
     * Reaches only spies who would not receive the message normally, meaning those in another
     * dimension or farther than range from the sender.
     */
    public static void broadcastStaffSpyOutOfRange(MinecraftServer server, ServerPlayer sender, double range, Component spyMessage) {
        if (server == null || spyMessage == null) {
            return;
        }

        // Squared distances avoid a square root: a range of 50 gives 2500, so a spy 40 blocks away
        // in the same dimension (1600) is skipped.
        double rangeSq = range * range;
        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            if (!isStaffSpyActive(target)) {
                continue;
            }
            // With a null sender nothing is skipped here, and every active spy receives the
            // message.
            if (sender != null && (target.getUUID().equals(sender.getUUID())
                    || (target.serverLevel().dimension() == sender.serverLevel().dimension()
                    && target.distanceToSqr(sender.position()) <= rangeSq))) {
                continue;
            }
            target.sendSystemMessage(spyMessage);
        }
    }
}
