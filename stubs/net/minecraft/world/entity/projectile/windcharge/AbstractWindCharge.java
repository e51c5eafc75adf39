// Stand-in for Minecraft's AbstractWindCharge (plain in-memory version for running the mod without the game).
// Flies straight along its motion (no gravity); the stand-in makes no burst.
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class AbstractWindCharge extends Projectile {
    protected AbstractWindCharge(EntityType<? extends AbstractWindCharge> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        var m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
    }
}
