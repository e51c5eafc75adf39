/*
 * Tracks on the client which entity is carrying which, and keeps each carried entity mounted on
 * its carrier. handleCarryStateSync is fed one state change at a time. It writes or removes a pair
 * in two maps, one keyed by carrier id and one by carried id, and stamps a pickup time. It also
 * mounts or dismounts the entities, and when the local player is involved it switches the camera
 * and shows an action-bar line. tickClient walks the carrier map each tick to reassert the mount
 * and align rotations, the query methods read the same maps, and clearAll empties them and forgets
 * the saved camera mode.
 */
package fr.belretix.eryndorrpcore.carry.client;

import fr.belretix.eryndorrpcore.carry.CarryType;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CarryClientManager {

    /**
     * One carry relation, stored under both ids so either side can be looked up directly.
     */
    public record ClientCarryPair(int carrierId, int carriedId, CarryType carryType) {}

    /**
     * Keyed by carrier id; its values are the active pairs walked by tickClient and returned by
     * getAllPairs, and a concurrent map lets that walk run while entries are added or removed
     * without ConcurrentModificationException.
     */
    private static final Map<Integer, ClientCarryPair> CARRIER_MAP = new ConcurrentHashMap<>();
    /**
     * The same pair instances keyed by carried id; updated in step with CARRIER_MAP on every sync.
     */
    private static final Map<Integer, ClientCarryPair> CARRIED_MAP = new ConcurrentHashMap<>();
    /**
     * Wall-clock start of each carrier's pickup animation, removed lazily by
     * getCarrierPickupProgress once the window has passed.
     */
    private static final Map<Integer, Long> CARRIER_PICKUP_TIMES = new ConcurrentHashMap<>();
    private static final long PICKUP_ANIMATION_DURATION_MS = 1000L;
    /**
     * Camera mode to restore after a carry ends; null means no override is active, so only the
     * first carry involving the local player captures it.
     */
    private static CameraType previousCameraType = null;

    public static void handleCarryStateSync(int carrierId, int carriedId, byte carryTypeId, boolean isCarrying) {
        Minecraft mc = Minecraft.getInstance();
        Player localPlayer = mc.player;

        if (isCarrying) {
            CarryType carryType = CarryType.fromId(carryTypeId);
            ClientCarryPair pair = new ClientCarryPair(carrierId, carriedId, carryType);
            CARRIER_MAP.put(carrierId, pair);
            CARRIED_MAP.put(carriedId, pair);
            // A resent carrying sync restarts the pickup animation at zero for this carrier.
            CARRIER_PICKUP_TIMES.put(carrierId, System.currentTimeMillis());

            // Either entity may not be loaded yet; tickClient retries the mount every tick, so
            // skipping here is harmless.
            if (mc.level != null) {
                Entity carrierEntity = mc.level.getEntity(carrierId);
                Entity carriedEntity = mc.level.getEntity(carriedId);

                if (carrierEntity != null && carriedEntity != null) {
                    // The vehicle check avoids remounting an entity that already rides this
                    // carrier; force=true bypasses the usual riding checks.
                    if (carriedEntity.getVehicle() != carrierEntity) {
                        carriedEntity.startRiding(carrierEntity, true);
                    }
                }
            }

            if (localPlayer != null) {
                if (localPlayer.getId() == carriedId || localPlayer.getId() == carrierId) {
                    // Captured only once, so a second sync does not overwrite the real mode with
                    // THIRD_PERSON_BACK.
                    if (previousCameraType == null) {
                        previousCameraType = mc.options.getCameraType();
                    }
                    mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                }

                if (localPlayer.getId() == carriedId) {
                    Entity carrier = mc.level != null ? mc.level.getEntity(carrierId) : null;
                    if (carrier != null) {
                        // The previous-tick rotation fields are set too, so interpolation does not
                        // sweep from the old view angle to the carrier's yaw.
                        localPlayer.setYRot(carrier.getYRot());
                        localPlayer.yRotO = carrier.getYRot();
                        localPlayer.setXRot(0.0F);
                        localPlayer.xRotO = 0.0F;
                    }

                    // Non-player or unloaded carriers get a fixed placeholder name.
                    String carrierName = (carrier instanceof Player p) ? p.getDisplayName().getString() : "Quelqu'un";
                    localPlayer.displayClientMessage(
                            Component.literal("§7Vous êtes porté en sac de patates par §6" + carrierName + "§7. §8(Shift pour descendre)"),
                            true
                    );

                } else if (localPlayer.getId() == carrierId) {
                    Entity carried = mc.level != null ? mc.level.getEntity(carriedId) : null;
                    String carriedName = (carried instanceof Player p) ? p.getDisplayName().getString() : "Quelqu'un";

                    localPlayer.displayClientMessage(
                            Component.literal("§7Vous portez §6" + carriedName + "§7 en sac de patates sur votre épaule. §8(Shift pour déposer)"),
                            true
                    );
                }
            }
        } else {
            // Entries are removed under both ids given in this sync.
            CARRIER_MAP.remove(carrierId);
            CARRIED_MAP.remove(carriedId);
            CARRIER_PICKUP_TIMES.remove(carrierId);

            if (mc.level != null) {
                Entity carriedEntity = mc.level.getEntity(carriedId);
                // Dismounts the carried entity from whatever it rides, not only from this carrier.
                if (carriedEntity != null && carriedEntity.isPassenger()) {
                    carriedEntity.stopRiding();
                }
            }

            if (localPlayer != null) {
                if (localPlayer.getId() == carriedId || localPlayer.getId() == carrierId) {
                    // Restored only if a mode was saved, then cleared so the next carry captures
                    // the mode afresh.
                    if (previousCameraType != null) {
                        mc.options.setCameraType(previousCameraType);
                        previousCameraType = null;
                    }
                }

                if (localPlayer.getId() == carriedId) {
                    localPlayer.displayClientMessage(Component.literal("§7Vous avez été déposé."), true);
                } else if (localPlayer.getId() == carrierId) {
                    localPlayer.displayClientMessage(Component.literal("§7Vous avez déposé la personne."), true);
                }
            }
        }
    }

    /**
     * Runs each client tick and does nothing without a level; pairs whose entities are not loaded
     * are skipped and retried next tick.
     */
    public static void tickClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        for (ClientCarryPair pair : CARRIER_MAP.values()) {
            Entity carrier = mc.level.getEntity(pair.carrierId());
            Entity carried = mc.level.getEntity(pair.carriedId());

            if (carrier != null && carried != null) {
                // Reasserting the mount covers entities that loaded after the sync or were
                // dismounted locally.
                if (carried.getVehicle() != carrier) {
                    carried.startRiding(carrier, true);
                }

                if (carrier instanceof Player carrierPlayer && carried instanceof Player carriedPlayer) {
                    // Body and head yaw both come from the carrier's body yaw, current and
                    // previous values, so the carried player turns with the carrier's torso rather
                    // than its head.
                    carriedPlayer.setYBodyRot(carrierPlayer.yBodyRot);
                    carriedPlayer.yBodyRotO = carrierPlayer.yBodyRotO;
                    carriedPlayer.setYHeadRot(carrierPlayer.yBodyRot);
                    carriedPlayer.yHeadRotO = carrierPlayer.yBodyRotO;
                }
            }
        }
    }

    public static boolean isCarrier(Player player) {
        return player != null && CARRIER_MAP.containsKey(player.getId());
    }

    public static boolean isCarried(Player player) {
        return player != null && CARRIED_MAP.containsKey(player.getId());
    }

    /**
     * The map is checked first; failing that, any player actually riding the given carrier also
     * counts, even without a synced pair.
     */
    public static boolean isCarriedBy(Player carried, Player carrier) {
        if (carried == null || carrier == null) return false;

        ClientCarryPair pair = CARRIED_MAP.get(carried.getId());
        if (pair != null && pair.carrierId() == carrier.getId()) {
            return true;
        }
        return carried.isPassenger() && carried.getVehicle() == carrier;
    }

    /**
     * A player present in both maps reports the type from its carrier entry; absent from both
     * gives NONE.
     */
    public static CarryType getCarryType(Player player) {
        if (player == null) return CarryType.NONE;

        ClientCarryPair pair = CARRIER_MAP.get(player.getId());
        if (pair != null) return pair.carryType();

        pair = CARRIED_MAP.get(player.getId());
        if (pair != null) return pair.carryType();

        return CarryType.NONE;
    }

    public static ClientCarryPair getCarrierPair(Player player) {
        return player != null ? CARRIER_MAP.get(player.getId()) : null;
    }

    public static ClientCarryPair getCarriedPair(Player player) {
        return player != null ? CARRIED_MAP.get(player.getId()) : null;
    }

    /**
     * A live view of the carrier map's values, so later syncs show through it.
     */
    public static Collection<ClientCarryPair> getAllPairs() {
        return CARRIER_MAP.values();
    }

    /**
     * Returns elapsed time over the 1000 ms window, e.g. 250 ms elapsed gives 0.25. From 1000 ms
     * on it removes the entry and returns -1, which is also the value for no recorded pickup, so
     * reading progress has a side effect.
     */
    public static float getCarrierPickupProgress(Player player) {
        if (player == null) return -1.0F;
        Long startTime = CARRIER_PICKUP_TIMES.get(player.getId());
        if (startTime == null) return -1.0F;

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= PICKUP_ANIMATION_DURATION_MS) {
            CARRIER_PICKUP_TIMES.remove(player.getId());
            return -1.0F;
        }
        return (float) elapsed / PICKUP_ANIMATION_DURATION_MS;
    }

    /**
     * The saved camera mode is forgotten, not applied, so the camera stays in whatever mode it is
     * in.
     */
    public static void clearAll() {
        CARRIER_MAP.clear();
        CARRIED_MAP.clear();
        CARRIER_PICKUP_TIMES.clear();
        previousCameraType = null;
    }
}
