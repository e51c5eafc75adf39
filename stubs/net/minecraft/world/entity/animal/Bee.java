// Stand-in for Minecraft's Bee (plain in-memory version for running the mod without the game).
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bee extends Animal {
    @Nullable private BlockPos hivePos;
    private boolean hasNectar;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    @Nullable public BlockPos getHivePos() { return hivePos; }
    public boolean hasHive() { return hivePos != null; }
    public void setHivePos(@Nullable BlockPos pos) { this.hivePos = pos; }
    public boolean hasNectar() { return hasNectar; }
    public void setHasNectar(boolean nectar) { this.hasNectar = nectar; }

    /**
     * This stub saves only the hive position and nectar flag, while the game's Bee also saves its
     * sting, pollination and hive-entry timers.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (hivePos != null) tag.put("hive_pos", NbtUtils.writeBlockPos(hivePos));
        tag.putBoolean("HasNectar", hasNectar);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        hivePos = NbtUtils.readBlockPos(tag, "hive_pos").orElse(null);
        hasNectar = tag.getBoolean("HasNectar");
    }
}
