// Stand-in for Minecraft's ChunkPos: a 16x16 column of the level (plain in-memory version for running the mod without the game).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this.x = pos.getX() >> 4;
        this.z = pos.getZ() >> 4;
    }

    public ChunkPos(long packed) {
        this.x = (int) packed;
        this.z = (int) (packed >> 32);
    }

    public static long asLong(int x, int z) {
        return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
    }

    public long toLong() {
        return asLong(x, z);
    }

    public int getMinBlockX() { return x << 4; }

    public int getMinBlockZ() { return z << 4; }

    public int getMaxBlockX() { return (x << 4) + 15; }

    public int getMaxBlockZ() { return (z << 4) + 15; }

    public BlockPos getWorldPosition() { return new BlockPos(getMinBlockX(), 0, getMinBlockZ()); }

    public BlockPos getMiddleBlockPosition(int y) { return new BlockPos(getMinBlockX() + 7, y, getMinBlockZ() + 7); }

    public int getChessboardDistance(ChunkPos other) { return Math.max(Math.abs(x - other.x), Math.abs(z - other.z)); }

    public boolean contains(BlockPos pos) { return (pos.getX() >> 4) == x && (pos.getZ() >> 4) == z; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return 1664525 * x + 1013904223 ^ 1664525 * (z ^ -559038737) + 1013904223;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
