// Stand-in for Minecraft's Direction (the host): the six block faces, with axes and rotations about Y.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, Axis.Y, AxisDirection.NEGATIVE, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, Axis.Y, AxisDirection.POSITIVE, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, Axis.Z, AxisDirection.NEGATIVE, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, Axis.Z, AxisDirection.POSITIVE, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, Axis.X, AxisDirection.NEGATIVE, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, Axis.X, AxisDirection.POSITIVE, new Vec3i(1, 0, 0));

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, Axis axis, AxisDirection axisDirection, Vec3i normal) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.normal = normal;
    }

    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public Direction getOpposite() { return values()[oppositeIndex]; }
    public Vec3i getNormal() { return normal; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String getSerializedName() { return getName(); }
    public float toYRot() { return (data2d & 3) * 90; }

    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    public Direction getCounterClockWise() {
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
    }
    /** Rotates clockwise about the given axis, looking from its positive end. */
    public Direction getClockWise(Axis about) {
        return switch (about) {
            case Y -> axis == Axis.Y ? this : getClockWise();
            case X -> axis == Axis.X ? this : switch (this) { case NORTH -> DOWN; case DOWN -> SOUTH; case SOUTH -> UP; default -> NORTH; };
            case Z -> axis == Axis.Z ? this : switch (this) { case EAST -> DOWN; case DOWN -> WEST; case WEST -> UP; default -> EAST; };
        };
    }
    public Direction getCounterClockWise(Axis about) { return getClockWise(about).getClockWise(about).getClockWise(about); }

    public static Direction from3DDataValue(int value) { return values()[Math.abs(value % 6)]; }
    public static Direction from2DDataValue(int value) { return HORIZONTALS[Math.abs(value % 4)]; }
    private static final Direction[] HORIZONTALS = {SOUTH, WEST, NORTH, EAST};
    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        return Arrays.stream(values()).filter(d -> d.axis == axis && d.axisDirection == direction).findFirst().orElseThrow();
    }
    public static Direction get(AxisDirection direction, Axis axis) { return fromAxisAndDirection(axis, direction); }
    public static Direction byName(String name) {
        return Arrays.stream(values()).filter(d -> d.getName().equals(name)).findFirst().orElse(null);
    }
    public static Direction getNearest(double x, double y, double z) {
        // For (0, 0, 0), or any vector, the first face scoring above negative infinity wins, so a
        // zero vector gives DOWN; Minecraft starts from Float.MIN_VALUE and returns NORTH for it.
        Direction best = NORTH;
        double score = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double s = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (s > score) { score = s; best = d; }
        }
        return best;
    }
    /** The six faces ordered by how closely each matches where the entity looks. */
    public static Direction[] orderedByNearest(net.minecraft.world.entity.Entity entity) {
        Vec3 look = entity.getLookAngle();
        return Arrays.stream(values()).sorted(java.util.Comparator.comparingDouble(
                d -> -(look.x * d.getStepX() + look.y * d.getStepY() + look.z * d.getStepZ()))).toArray(Direction[]::new);
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X, Y, Z;

        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }
        public double choose(double x, double y, double z) { return switch (this) { case X -> x; case Y -> y; case Z -> z; }; }
        public String getName() { return name().toLowerCase(Locale.ROOT); }
        @Override public String getSerializedName() { return getName(); }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        /**
         * The step is kept but, unlike Minecraft's AxisDirection, no getStep method exposes it.
         */
        private final int step;

        AxisDirection(int step) { this.step = step; }
    }

    /**
     * Not a Predicate here, unlike Minecraft's Plane, so it cannot be passed where one is
     * expected; call test directly.
     */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) { this.faces = faces; }
        @Override public java.util.Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
        public boolean test(Direction d) { return Arrays.asList(faces).contains(d); }
    }
}
