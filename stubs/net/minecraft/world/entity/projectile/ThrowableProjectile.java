// Stand-in for Minecraft's ThrowableProjectile (plain in-memory version for running the mod without the game).
// Moves by its motion each tick; the first entity (or non-air block) on the way is hit; gravity and drag.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) hit = entityHit;
        // Unlike NeoForge's class, no ProjectileImpactEvent is posted before the hit, so listeners
        // cannot cancel an impact here.
        if (hit.getType() != HitResult.Type.MISS && !isRemoved()) onHit(hit);
        if (isRemoved()) return;
        setPos(to.x, to.y, to.z);
        double drag = isInWater() ? 0.8 : 0.99;
        setDeltaMovement(motion.scale(drag));
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(getDeltaMovement().add(0.0, -g, 0.0));
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0);
        Entity best = null;
        Vec3 bestPos = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level().getEntities(this, sweep, this::canHitEntity)) {
            var clip = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < bestDist) {
                    bestDist = d;
                    best = e;
                    bestPos = clip.get();
                }
            }
        }
        return best == null ? null : new EntityHitResult(best, bestPos);
    }
}
