// Stand-in for Minecraft's ExperienceOrb (plain in-memory version for running the mod without the game).
// The nearest player within 8 blocks collects the orb on its next tick.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    public int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /**
     * The game merges the amount into a nearby orb when it can; here new orbs are always spawned.
     */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int part = getExperienceValue(amount);
            amount -= part;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, part));
        }
    }

    public static int getExperienceValue(int amount) {
        int[] steps = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int s : steps) {
            if (amount >= s) return s;
        }
        return 1;
    }

    public int getValue() { return value; }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (++age >= 6000) {
            discard();
            return;
        }
        Player nearest = level().getNearestPlayer(this, 8.0);
        if (nearest != null && !nearest.isSpectator()) playerTouch(nearest);
    }

    /**
     * The game waits for the player's pickup delay and repairs Mending gear first; this stub does
     * neither.
     */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) return;
        player.take(this, 1);
        player.giveExperiencePoints(value);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("Value", (short) value);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        value = tag.getShort("Value");
    }
}
