// Stand-in for Minecraft's WritableLevelData (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface WritableLevelData extends LevelData {
    void setSpawn(BlockPos pos, float angle);
}
