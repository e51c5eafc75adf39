// Stand-in for Minecraft's SectionPos (plain 16-block section coordinates).
package net.minecraft.core;

import net.minecraft.util.Mth;

public class SectionPos extends Vec3i {
    public static final int SECTION_BITS = 4;
    public static final int SECTION_SIZE = 16;
    public static final int SECTION_MASK = 15;

    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(Position p) {
        return new SectionPos(blockToSectionCoord(p.x()), blockToSectionCoord(p.y()), blockToSectionCoord(p.z()));
    }

    public static int posToSectionCoord(double v) {
        return blockToSectionCoord(Mth.floor(v));
    }

    public static int blockToSectionCoord(int v) {
        return v >> SECTION_BITS;
    }

    public static int blockToSectionCoord(double v) {
        return Mth.floor(v) >> SECTION_BITS;
    }

    public static int sectionRelative(int v) {
        return v & SECTION_MASK;
    }

    public static int sectionToBlockCoord(int v) {
        return v << SECTION_BITS;
    }

    public static int sectionToBlockCoord(int v, int offset) {
        return (v << SECTION_BITS) + offset;
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public int minBlockX() {
        return sectionToBlockCoord(x());
    }

    public int minBlockY() {
        return sectionToBlockCoord(y());
    }

    public int minBlockZ() {
        return sectionToBlockCoord(z());
    }

    public BlockPos origin() {
        return new BlockPos(minBlockX(), minBlockY(), minBlockZ());
    }

    public BlockPos center() {
        return origin().offset(8, 8, 8);
    }
}
