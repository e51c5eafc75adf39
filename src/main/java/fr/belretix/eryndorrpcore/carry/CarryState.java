/*
 * Holds the mutable state of one active carry and of one pending request, both counted in server
 * ticks by the handler's player tick.
 */
package fr.belretix.eryndorrpcore.carry;

import java.util.UUID;

public class CarryState {
    /**
     * One instance is shared by both session maps; ticksElapsed only grows and feeds the handler's
     * 10-tick grace checks.
     */
    public static class CarrySession {
        private final UUID carrierUUID;
        private final UUID carriedUUID;
        private final CarryType carryType;
        private int ticksElapsed; // Ticks écoulés depuis le début du portage
        private boolean hasReleasedSneak; // Garantit que la touche a été relâchée avant pour éviter les casses immédiates

        public CarrySession(UUID carrierUUID, UUID carriedUUID, CarryType carryType) {
            this.carrierUUID = carrierUUID;
            this.carriedUUID = carriedUUID;
            this.carryType = carryType;
            this.ticksElapsed = 0;
            this.hasReleasedSneak = false;
        }

        public UUID getCarrierUUID() {
            return carrierUUID;
        }

        public UUID getCarriedUUID() {
            return carriedUUID;
        }

        public CarryType getCarryType() {
            return carryType;
        }

        public int getTicksElapsed() {
            return ticksElapsed;
        }

        public void incrementTick() {
            this.ticksElapsed++;
        }

        public boolean hasReleasedSneak() {
            return hasReleasedSneak;
        }

        public void setHasReleasedSneak(boolean hasReleasedSneak) {
            this.hasReleasedSneak = hasReleasedSneak;
        }
    }

    /**
     * ticksRemaining starts at the given count (300 from sendCarryRequest) and drops by one per
     * tick of the target, so a request created with 0 is expired at once.
     */
    public static class PendingCarryRequest {
        private final UUID carrierUUID;
        private final UUID targetUUID;
        private final String carrierName;
        private final CarryType carryType;
        private int ticksRemaining;

        public PendingCarryRequest(UUID carrierUUID, UUID targetUUID, String carrierName, CarryType carryType, int ticksRemaining) {
            this.carrierUUID = carrierUUID;
            this.targetUUID = targetUUID;
            this.carrierName = carrierName;
            this.carryType = carryType;
            this.ticksRemaining = ticksRemaining;
        }

        public UUID getCarrierUUID() {
            return carrierUUID;
        }

        public UUID getTargetUUID() {
            return targetUUID;
        }

        public String getCarrierName() {
            return carrierName;
        }

        public CarryType getCarryType() {
            return carryType;
        }

        public int getTicksRemaining() {
            return ticksRemaining;
        }

        public void decrementTick() {
            this.ticksRemaining--;
        }

        /**
         * Zero or below counts, so further decrements past zero keep the request expired.
         */
        public boolean isExpired() {
            return this.ticksRemaining <= 0;
        }
    }
}
