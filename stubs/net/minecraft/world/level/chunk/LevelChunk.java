// Stand-in for Minecraft's LevelChunk: a view of one 16x16 column of a level's blocks and block entities
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Reads and writes go straight to the Level instead of chunk sections of its own, unlike the
 * game's chunk, which stores its blocks itself.
 */
public class LevelChunk {
    private final Level level;
    private final ChunkPos chunkPos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) {
        return level.getFluidState(pos);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.getBlockState(pos);
        return level.setBlock(pos, state, isMoving ? 64 : 0) ? old : null;
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        Set<BlockPos> set = new LinkedHashSet<>();
        for (BlockEntity be : level.blockEntitiesInChunk(chunkPos)) set.add(be.getBlockPos());
        return set;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> map = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntitiesInChunk(chunkPos)) map.put(be.getBlockPos(), be);
        return map;
    }

    /**
     * Does nothing here, whereas the game marks the chunk to be saved.
     */
    public void setUnsaved(boolean unsaved) {
    }

    public boolean isEmpty() {
        return false;
    }
}
