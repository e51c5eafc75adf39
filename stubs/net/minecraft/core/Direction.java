// Stand-in for Minecraft's Direction (plain version for running the mod without the game).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

    public static final StringRepresentable.EnumCodec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
    public static final Codec<Direction> VERTICAL_CODEC = CODEC.validate(d -> d.getAxis().isVertical()
            ? com.mojang.serialization.DataResult.success(d) : com.mojang.serialization.DataResult.error(() -> "Expected a vertical direction"));
    private static final Direction[] BY_3D = {DOWN, UP, NORTH, SOUTH, WEST, EAST};
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, Vec3i normal) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.normal = normal;
    }

    public static Direction[] orderedByNearest(Entity entity) {
        float pitch = entity.getXRot() * (float) (Math.PI / 180.0);
        float yaw = -entity.getYRot() * (float) (Math.PI / 180.0);
        float sp = Mth.sin(pitch);
        float cp = Mth.cos(pitch);
        float sy = Mth.sin(yaw);
        float cy = Mth.cos(yaw);
        boolean east = sy > 0.0F;
        boolean up = sp < 0.0F;
        boolean south = cy > 0.0F;
        float ex = east ? sy : -sy;
        float ey = up ? -sp : sp;
        float ez = south ? cy : -cy;
        float hx = ex * cp;
        float hz = ez * cp;
        Direction dx = east ? EAST : WEST;
        Direction dy = up ? UP : DOWN;
        Direction dz = south ? SOUTH : NORTH;
        if (ex > ez) {
            if (ey > hx) return new Direction[] {dy, dx, dz, dz.getOpposite(), dx.getOpposite(), dy.getOpposite()};
            return hz > ey ? new Direction[] {dx, dz, dy, dy.getOpposite(), dz.getOpposite(), dx.getOpposite()}
                    : new Direction[] {dx, dy, dz, dz.getOpposite(), dy.getOpposite(), dx.getOpposite()};
        }
        if (ey > hz) return new Direction[] {dy, dz, dx, dx.getOpposite(), dz.getOpposite(), dy.getOpposite()};
        return hx > ey ? new Direction[] {dz, dx, dy, dy.getOpposite(), dx.getOpposite(), dz.getOpposite()}
                : new Direction[] {dz, dy, dx, dx.getOpposite(), dy.getOpposite(), dz.getOpposite()};
    }

    /**
     * Only exact unit steps match in this stub, unlike the game's fromDelta, which also takes
     * longer axis-aligned deltas, so (0, 5, 0) gives UP there and null here.
     */
    public static Direction fromDelta(int dx, int dy, int dz) {
        for (Direction d : values()) {
            if (d.normal.getX() == dx && d.normal.getY() == dy && d.normal.getZ() == dz) return d;
        }
        return null;
    }

    public int get3DDataValue() {
        return data3d;
    }

    public int get2DDataValue() {
        return data2d;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public Direction getOpposite() {
        return from3DDataValue(oppositeIndex);
    }

    public Direction getClockWise(Axis a) {
        switch (a) {
            case X: return this != WEST && this != EAST ? getClockWiseX() : this;
            case Y: return this != UP && this != DOWN ? getClockWise() : this;
            default: return this != NORTH && this != SOUTH ? getClockWiseZ() : this;
        }
    }

    public Direction getCounterClockWise(Axis a) {
        switch (a) {
            case X: return this != WEST && this != EAST ? getCounterClockWiseX() : this;
            case Y: return this != UP && this != DOWN ? getCounterClockWise() : this;
            default: return this != NORTH && this != SOUTH ? getCounterClockWiseZ() : this;
        }
    }

    public Direction getClockWise() {
        switch (this) {
            case NORTH: return EAST;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            case EAST: return SOUTH;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }

    public Direction getCounterClockWise() {
        switch (this) {
            case NORTH: return WEST;
            case SOUTH: return EAST;
            case WEST: return SOUTH;
            case EAST: return NORTH;
            default: throw new IllegalStateException("Unable to get CCW facing of " + this);
        }
    }

    private Direction getClockWiseX() {
        switch (this) {
            case DOWN: return SOUTH;
            case UP: return NORTH;
            case NORTH: return DOWN;
            case SOUTH: return UP;
            default: throw new IllegalStateException("Unable to get X-rotated facing of " + this);
        }
    }

    private Direction getCounterClockWiseX() {
        switch (this) {
            case DOWN: return NORTH;
            case UP: return SOUTH;
            case NORTH: return UP;
            case SOUTH: return DOWN;
            default: throw new IllegalStateException("Unable to get X-rotated facing of " + this);
        }
    }

    private Direction getClockWiseZ() {
        switch (this) {
            case DOWN: return WEST;
            case UP: return EAST;
            case WEST: return UP;
            case EAST: return DOWN;
            default: throw new IllegalStateException("Unable to get Z-rotated facing of " + this);
        }
    }

    private Direction getCounterClockWiseZ() {
        switch (this) {
            case DOWN: return EAST;
            case UP: return WEST;
            case WEST: return DOWN;
            case EAST: return UP;
            default: throw new IllegalStateException("Unable to get Z-rotated facing of " + this);
        }
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vector3f step() {
        return new Vector3f(getStepX(), getStepY(), getStepZ());
    }

    public String getName() {
        return name;
    }

    public Axis getAxis() {
        return axis;
    }

    @Nullable
    public static Direction byName(@Nullable String name) {
        return CODEC.byName(name);
    }

    public static Direction from3DDataValue(int v) {
        return BY_3D[Math.abs(v % BY_3D.length)];
    }

    public static Direction from2DDataValue(int v) {
        return BY_2D[Math.abs(v % BY_2D.length)];
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue(Mth.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        switch (axis) {
            case X: return dir == AxisDirection.POSITIVE ? EAST : WEST;
            case Y: return dir == AxisDirection.POSITIVE ? UP : DOWN;
            default: return dir == AxisDirection.POSITIVE ? SOUTH : NORTH;
        }
    }

    public static Direction get(AxisDirection dir, Axis axis) {
        return fromAxisAndDirection(axis, dir);
    }

    public float toYRot() {
        return (float) ((data2d & 3) * 90);
    }

    public static Direction getRandom(RandomSource random) {
        return values()[random.nextInt(values().length)];
    }

    public static Direction getNearest(double x, double y, double z) {
        return getNearest((float) x, (float) y, (float) z);
    }

    public static Direction getNearest(float x, float y, float z) {
        Direction best = NORTH;
        float max = Float.MIN_VALUE;
        for (Direction d : values()) {
            float dot = x * d.normal.getX() + y * d.normal.getY() + z * d.normal.getZ();
            if (dot > max) {
                max = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getNearest(Vec3 v) {
        return getNearest(v.x, v.y, v.z);
    }

    public static Direction getFacingAxis(Entity entity, Axis axis) {
        switch (axis) {
            case X: return EAST.isFacingAngle(entity.getYRot()) ? EAST : WEST;
            case Z: return SOUTH.isFacingAngle(entity.getYRot()) ? SOUTH : NORTH;
            default: return entity.getXRot() < 0.0F ? UP : DOWN;
        }
    }

    public boolean isFacingAngle(float yRot) {
        float rad = yRot * (float) (Math.PI / 180.0);
        float dx = -Mth.sin(rad);
        float dz = Mth.cos(rad);
        return normal.getX() * dx + normal.getZ() * dz > 0.0F;
    }

    public static Stream<Direction> stream() {
        return Arrays.stream(values());
    }

    public static java.util.Collection<Direction> allShuffled(RandomSource random) {
        List<Direction> list = new java.util.ArrayList<>(Arrays.asList(values()));
        for (int i = list.size() - 1; i > 0; i--) java.util.Collections.swap(list, i, random.nextInt(i + 1));
        return list;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public Vec3i getNormal() {
        return normal;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"),
        Y("y"),
        Z("z");

        public static final Axis[] VALUES = values();
        public static final StringRepresentable.EnumCodec<Axis> CODEC = StringRepresentable.fromEnum(Axis::values);
        private final String name;

        Axis(String name) {
            this.name = name;
        }

        @Nullable
        public static Axis byName(String name) {
            return CODEC.byName(name);
        }

        public String getName() {
            return name;
        }

        public boolean isVertical() {
            return this == Y;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public Plane getPlane() {
            return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL;
        }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        public static Axis getRandom(RandomSource random) {
            return VALUES[random.nextInt(VALUES.length)];
        }

        @Override
        public boolean test(@Nullable Direction d) {
            return d != null && d.getAxis() == this;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum AxisDirection {
        POSITIVE(1, "Towards positive"),
        NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name) {
            this.step = step;
            this.name = name;
        }

        public int getStep() {
            return step;
        }

        public String getName() {
            return name;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[] {NORTH, EAST, SOUTH, WEST}, new Axis[] {Axis.X, Axis.Z}),
        VERTICAL(new Direction[] {UP, DOWN}, new Axis[] {Axis.Y});

        private final Direction[] faces;
        private final Axis[] axis;

        Plane(Direction[] faces, Axis[] axis) {
            this.faces = faces;
            this.axis = axis;
        }

        public Direction getRandomDirection(RandomSource random) {
            return faces[random.nextInt(faces.length)];
        }

        public Axis getRandomAxis(RandomSource random) {
            return axis[random.nextInt(axis.length)];
        }

        @Override
        public boolean test(@Nullable Direction d) {
            return d != null && d.getAxis().getPlane() == this;
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }

        public Stream<Direction> stream() {
            return Arrays.stream(faces);
        }

        public List<Direction> shuffledCopy(RandomSource random) {
            List<Direction> list = new java.util.ArrayList<>(Arrays.asList(faces));
            for (int i = list.size() - 1; i > 0; i--) java.util.Collections.swap(list, i, random.nextInt(i + 1));
            return list;
        }

        public int length() {
            return faces.length;
        }
    }
}
