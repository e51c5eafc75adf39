package fr.belretix.eryndorrpcore.entity;

import fr.belretix.eryndorrpcore.carry.CarryType;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEntities;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Entité invisible qui gère le positionnement visuel des joueurs en mode porté.
 * 
 * Cette entité est placée près du corps du carrier et sert de
 * véhicule. Le passager (le joueur porté) est positionné sur cette entité pour
 * un rendu visuel correct.
 * 
 * Positions :
 * - PRINCESS : devant le joueur
 * - FIREMAN : sur l'épaule droite du joueur
 * - PIGGYBACK : dans le dos du joueur
 */
public class CarrySeatEntity extends Entity {
    
    /**
     * Null for a seat created by the type-only constructor until setCarrier is called; tick then
     * skips the follow logic.
     */
    private UUID carrierUUID;
    private CarryType carryType = CarryType.NONE;

    public CarrySeatEntity(EntityType<? extends CarrySeatEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity so the seat never collides or falls between follow updates.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public CarrySeatEntity(Level level, Player carrier, CarryType type) {
        super(EryndorrpCoreModEntities.CARRY_SEAT.get(), level);
        this.carrierUUID = carrier.getUUID();
        this.carryType = type;
        this.noPhysics = true;
        this.setNoGravity(true);
        
        // Positionner au début
        Vec3 initialPos = calculateSeatPosition(carrier, type);
        this.setPos(initialPos.x, initialPos.y, initialPos.z);
        this.setYRot(carrier.getYRot());
        this.setXRot(carrier.getXRot());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Rien à synchroniser
    }

    public void setCarrier(UUID carrierUUID, CarryType type) {
        this.carrierUUID = carrierUUID;
        this.carryType = type;
    }

    public UUID getCarrierUUID() {
        return this.carrierUUID;
    }

    public CarryType getCarryType() {
        return this.carryType;
    }

    /**
     * Calcule la position de la "chaise" selon le type de portage.
     */
    public static Vec3 calculateSeatPosition(Player carrier, CarryType type) {
        // Body yaw rather than head yaw, so looking around does not swing the carried player.
        float yaw = (float) Math.toRadians(carrier.yBodyRot);
        double carrierX = carrier.getX();
        double carrierY = carrier.getY();
        double carrierZ = carrier.getZ();

        return switch (type) {
            case PRINCESS -> {
                // Position devant le carrier
                double forwardOffset = 0.45;
                // In Minecraft yaw convention forward is (-sin, +cos), so this point lies 0.45
                // ahead of the carrier.
                double x = carrierX - Math.sin(yaw) * forwardOffset;
                double y = carrierY + 0.45;
                double z = carrierZ + Math.cos(yaw) * forwardOffset;
                yield new Vec3(x, y, z);
            }
            case FIREMAN -> {
                // Position sur l'épaule droite du carrier
                double shoulderOffset = 0.35;
                double forwardOffset = 0.05;
                // Right vector is (-cos, -sin); adds a small forward nudge on top of the shoulder
                // offset.
                double x = carrierX - Math.cos(yaw) * shoulderOffset 
                         - Math.sin(yaw) * forwardOffset;
                double y = carrierY + 0.9; // Au niveau de la tête/épaule
                double z = carrierZ - Math.sin(yaw) * shoulderOffset 
                         + Math.cos(yaw) * forwardOffset;
                yield new Vec3(x, y, z);
            }
            case PIGGYBACK -> {
                // Position dans le dos du carrier
                double backOffset = 0.35;
                // Opposite of forward, so 0.35 behind the carrier.
                double x = carrierX + Math.sin(yaw) * backOffset;
                double y = carrierY + 0.45;
                double z = carrierZ - Math.cos(yaw) * backOffset;
                yield new Vec3(x, y, z);
            }
            // Fallback for NONE or any other type: directly above the carrier.
            default -> new Vec3(carrierX, carrierY + 0.5, carrierZ);
        };
    }

    @Override
    public void tick() {
        super.tick();

        if (this.carrierUUID != null) {
            // Looks up the carrier by UUID every tick so it keeps working if the player object is
            // replaced.
            Player carrier = this.level().getPlayerByUUID(this.carrierUUID);
            
            if (carrier != null && carrier.isAlive() && !carrier.isRemoved()) {
                // Suivre le carrier
                Vec3 targetPos = calculateSeatPosition(carrier, this.carryType);
                this.setPos(targetPos.x, targetPos.y, targetPos.z);
                this.setYRot(carrier.getYRot());
                this.setXRot(carrier.getXRot());
            } else if (!this.level().isClientSide()) {
                // Le carrier a disparu, supprimer la chaise
                this.discard();
                return;
            }
        }

        // Si aucun passager après 5 ticks, supprimer
        if (!this.level().isClientSide() && this.tickCount > 5) {
            if (this.getPassengers().isEmpty()) {
                this.discard();
            }
        }
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.hasPassenger(passenger)) {
            // The rider is placed exactly at the seat position, so the seat offsets alone decide
            // where the rider appears.
            moveFunction.accept(passenger, this.getX(), this.getY(), this.getZ());
            
            // Le passager suit la rotation de la chaise
            passenger.setYRot(this.getYRot());
            passenger.setXRot(this.getXRot());
        }
    }

    @Override
    public boolean shouldRiderSit() {
        // Le joueur reste debout, pas assis
        return false;
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        
        // Dès qu'un passager descend, supprimer la chaise
        if (!this.level().isClientSide()) {
            // A seat is single-use: any dismount removes it and a new one must be spawned to carry
            // again.
            this.discard();
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        if (compound.hasUUID("CarrierUUID")) {
            this.carrierUUID = compound.getUUID("CarrierUUID");
        }
        if (compound.contains("CarryType")) {
            this.carryType = CarryType.fromId(compound.getByte("CarryType"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        if (this.carrierUUID != null) {
            compound.putUUID("CarrierUUID", this.carrierUUID);
        }
        // Type is always written, while the UUID is written only when present; a missing UUID
        // leaves the seat unlinked after load.
        compound.putByte("CarryType", this.carryType.getId());
    }
}
