// Stand-in for Minecraft's Projectile (plain in-memory version for running the mod without the game).
// Owner, shooting (direction from rotation plus spread) and hit dispatch.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the owner and aims a shot by setting velocity and rotation from a direction plus
 * triangular spread. Hits are routed to per-kind handlers that are empty here. Tick only marks the
 * projectile as shot and records whether it has left its owner.
 */
public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        // Only the cached owner counts, so after loading from NBT this stays null even when a UUID
        // was saved, whereas the game looks the UUID up in the server level.
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        return null;
    }

    @Override
    public void tick() {
        if (!hasBeenShot) hasBeenShot = true;
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        return owner == null || owner.distanceToSqr(this) > 2.0;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize().add(
                random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(dir);
        double horizontal = dir.horizontalDistance();
        setYRot((float) (Math.atan2(dir.x, dir.z) * 180.0 / Math.PI));
        setXRot((float) (Math.atan2(dir.y, horizontal) * 180.0 / Math.PI));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double rad = Math.PI / 180.0;
        double x = -Math.sin(yRot * rad) * Math.cos(xRot * rad);
        double y = -Math.sin((xRot + zOffset) * rad);
        double z = Math.cos(yRot * rad) * Math.cos(xRot * rad);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.getKnownMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }

    protected void onHit(HitResult result) {
        HitResult.Type type = result.getType();
        if (type == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
        else if (type == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || !owner.isPassengerOfSameVehicle(target) && owner != target;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (leftOwner) tag.putBoolean("LeftOwner", true);
        tag.putBoolean("HasBeenShot", hasBeenShot);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
        leftOwner = tag.getBoolean("LeftOwner");
        hasBeenShot = tag.getBoolean("HasBeenShot");
    }
}
