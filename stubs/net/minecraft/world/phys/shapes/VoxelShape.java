// Stand-in for Minecraft's VoxelShape (plain version: a union of boxes, enough for bounds and hit tests).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }

    public double min(Direction.Axis axis) {
        return isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        return isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> out = new ArrayList<>();
        for (AABB b : boxes) out.add(b.move(x, y, z));
        return new VoxelShape(out);
    }

    public VoxelShape optimize() {
        return this;
    }

    public VoxelShape singleEncompassing() {
        return isEmpty() ? Shapes.empty() : Shapes.create(bounds());
    }

    /**
     * Gives the whole shape for every direction, where Minecraft returns only the part lying on
     * that face.
     */
    public VoxelShape getFaceShape(Direction d) {
        return this;
    }

    public Optional<Vec3> closestPointTo(Vec3 p) {
        Vec3 best = null;
        for (AABB b : boxes) {
            Vec3 c = new Vec3(Math.max(b.minX, Math.min(p.x, b.maxX)), Math.max(b.minY, Math.min(p.y, b.maxY)), Math.max(b.minZ, Math.min(p.z, b.maxZ)));
            if (best == null || p.distanceToSqr(c) < p.distanceToSqr(best)) best = c;
        }
        return Optional.ofNullable(best);
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 best = null;
        for (AABB b : boxes) {
            Optional<Vec3> hit = b.move(pos).clip(from, to);
            if (hit.isPresent() && (best == null || from.distanceToSqr(hit.get()) < from.distanceToSqr(best))) best = hit.get();
        }
        if (best == null) return null;
        Vec3 d = to.subtract(from);
        // The side is taken from the ray direction and inside is always false, where Minecraft
        // reports the face struck and whether the start lies inside the shape.
        return new BlockHitResult(best, Direction.getNearest(-d.x, -d.y, -d.z), pos, false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VoxelShape s && s.boxes.equals(boxes);
    }

    @Override
    public int hashCode() {
        return boxes.hashCode();
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
