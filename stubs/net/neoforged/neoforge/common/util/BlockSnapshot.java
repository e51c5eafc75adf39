// Stand-in for NeoForge's BlockSnapshot: a block position and the state it had when the snapshot was taken.
package net.neoforged.neoforge.common.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final int flags;
    private final BlockState state;
    @Nullable
    private final CompoundTag nbt;

    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state, @Nullable CompoundTag nbt, int flags) {
        this.dim = dim;
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.nbt = nbt;
        this.flags = flags;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flag) {
        // The stored tag is always null: this stub never reads the block entity, unlike NeoForge,
        // which saves the block entity's data with the snapshot.
        return new BlockSnapshot(dim, level, pos, level.getBlockState(pos), null, flag);
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return create(dim, level, pos, 3);
    }

    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }

    public BlockState getState() {
        return state;
    }

    public BlockState getReplacedBlock() {
        return state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public ResourceKey<Level> getDimension() {
        return dim;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getFlag() {
        return flags;
    }

    @Nullable
    public CompoundTag getTag() {
        return nbt;
    }

    public boolean restore() {
        return restore(flags);
    }

    /**
     * Puts back only the saved block state; NeoForge also loads the saved block entity data back
     * into the restored block.
     */
    public boolean restore(int flag) {
        return level.setBlock(pos, state, flag);
    }
}
