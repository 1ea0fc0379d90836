/*
 * Computes the block-space transforms, movement axes and collision shapes for copycat doors,
 * multidirectional trapdoors and short sliding doors. Each panel is a slab of THICKNESS along
 * local Z. A panel is described by a Part, which holds its untransformed bounds and a Matrix4f
 * that places it in the block. frame picks the closed orientation from the block state, parts adds
 * the open animation for a progress from 0 to 1, and shape turns the parts at progress 0 or 1 into
 * a cached VoxelShape. placementHinge, orient and hingeSide convert between a wanted hinge
 * direction and the trapdoor's NORMAL and EDGE values.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.simibubi.create.content.decoration.slidingDoor.SlidingDoorShapes;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.createmod.catnip.math.AngleHelper;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class DoorGeometry {
    public static final float THICKNESS = 3f / 16f;

    /**
     * Holds collision shapes for non-sliding states, keyed by the whole BlockState. This is valid
     * because those shapes depend only on the state. It is a ConcurrentHashMap, so computeIfAbsent
     * can run on several threads without extra locking.
     */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    /**
     * bounds stay in the panel's own local space; transform is applied to them later by point or
     * by the renderer.
     */
    public record Part(AABB bounds, Matrix4f transform) {}

    private DoorGeometry() {}

    /**
     * Among the four sides perpendicular to normal, picks the one pointing most towards the click
     * offset, measured by dot product. If no side scores above 1e-6, floor and ceiling normals
     * fall back to the player's facing and all other normals fall back to DOWN. Example: normal
     * NORTH with offset (0.3, -0.1, 0.5) scores EAST 0.3, WEST -0.3, UP -0.1 and DOWN 0.1, so EAST
     * wins.
     */
    static Direction placementHinge(Direction normal, Vec3 offset, Direction playerFacing) {
        Direction best = normal.getAxis().isVertical() ? playerFacing : Direction.DOWN;
        double longest = 1e-6;
        for (Direction side : Direction.values()) {
            if (side.getAxis() == normal.getAxis()) continue;
            double distance = offset.x * side.getStepX() + offset.y * side.getStepY() + offset.z * side.getStepZ();
            if (distance > longest) {
                longest = distance;
                best = side;
            }
        }
        return best;
    }

    /**
     * Sliding doors return slidingFrame directly. Trapdoors use NORMAL and EDGE, and every other
     * door uses FACING with edge 0.
     */
    public static Matrix4f frame(BlockState state) {
        if (state.getBlock() instanceof ShortSlidingDoorBlock) return slidingFrame(state.getValue(DoorBlock.FACING));
        Direction normal = state.getBlock() instanceof MultidirectionalTrapdoorBlock
                ? state.getValue(MultidirectionalTrapdoorBlock.NORMAL)
                : state.getValue(DoorBlock.FACING);
        int edge = state.getBlock() instanceof MultidirectionalTrapdoorBlock
                ? state.getValue(MultidirectionalTrapdoorBlock.EDGE)
                : 0;
        boolean mirror = state.getBlock() instanceof ShortSlidingDoorBlock
                && state.getValue(DoorBlock.HINGE) == DoorHingeSide.RIGHT;
        return frame(normal, edge, mirror);
    }

    /**
     * Rotates about the block centre. NORTH is the identity, and the other normals are quarter or
     * half turns about Y or X. edge then adds quarter turns about local Z, which is the normal's
     * own axis. mirror finally flips local X across x = 0.5.
     */
    static Matrix4f frame(Direction normal, int edge, boolean mirror) {
        Matrix4f matrix = new Matrix4f().translation(.5f, .5f, .5f);
        switch (normal) {
            case SOUTH -> matrix.rotateY(Mth.PI);
            case WEST -> matrix.rotateY(Mth.HALF_PI);
            case EAST -> matrix.rotateY(-Mth.HALF_PI);
            case UP -> matrix.rotateX(Mth.HALF_PI);
            case DOWN -> matrix.rotateX(-Mth.HALF_PI);
            default -> {}
        }
        matrix.rotateZ(edge * Mth.PI / 2);
        matrix.translate(-.5f, -.5f, -.5f);
        // translate(1,0,0) followed by scale(-1,1,1) maps x to 1 - x, so a box spanning 0 to 1
        // stays inside the block.
        return mirror ? matrix.translate(1, 0, 0).scale(-1, 1, 1) : matrix;
    }

    /**
     * The hinge is local -X carried through the frame and snapped to the nearest world direction.
     * For NORMAL NORTH with edge 0 the frame is the identity, so the hinge is WEST.
     */
    public static Direction hingeSide(BlockState state) {
        Vector3f vector = frame(state).transformDirection(new Vector3f(-1, 0, 0));
        return Direction.getNearest(vector.x, vector.y, vector.z);
    }

    /**
     * Tries the four EDGE values and returns the first whose hingeSide equals hinge. If none
     * matches, for example when hinge lies on the normal's axis, the input state is returned
     * unchanged and the new NORMAL is not applied.
     */
    public static BlockState orient(BlockState state, Direction normal, Direction hinge) {
        for (int edge = 0; edge < 4; edge++) {
            BlockState candidate = state
                    .setValue(MultidirectionalTrapdoorBlock.NORMAL, normal)
                    .setValue(MultidirectionalTrapdoorBlock.EDGE, edge);
            if (hingeSide(candidate) == hinge) return candidate;
        }
        return state;
    }

    /**
     * Sliding doors take their own path; all other blocks rotate a single slab placed by
     * frame(state).
     */
    public static List<Part> parts(BlockState state, float progress) {
        if (state.getBlock() instanceof ShortSlidingDoorBlock sliding) {
            return slidingParts(
                    state.getValue(DoorBlock.FACING),
                    state.getValue(DoorBlock.HINGE) == DoorHingeSide.RIGHT,
                    sliding.folds,
                    progress
            );
        }
        return parts(frame(state), progress);
    }

    /**
     * The slab turns by progress × 90° about a vertical axis at local (T/2, y, T/2), which is the
     * middle of its hinge edge. Progress 0 is closed and progress 1 is a quarter turn. translate
     * and rotateY modify frame in place, so the caller's matrix is changed.
     */
    static List<Part> parts(Matrix4f frame, float progress) {
        float pivot = THICKNESS / 2;
        return List.of(new Part(
                new AABB(0, 0, 0, 1, 1, THICKNESS),
                frame.translate(pivot, 0, pivot).rotateY(-progress * Mth.PI / 2).translate(-pivot, 0, -pivot)
        ));
    }

    /**
     * Rotates about the block centre by the horizontal angle of the direction clockwise from
     * facing. HINGE plays no part in this base frame.
     */
    static Matrix4f slidingFrame(Direction facing) {
        return new Matrix4f()
                .translation(.5f, .5f, .5f)
                .rotateY((float) Math.toRadians(AngleHelper.horizontalAngle(facing.getClockWise())))
                .translate(-.5f, -.5f, -.5f);
    }

    // Swaps the X and Z axes
    private static Matrix4f sourceFrame() {
        return new Matrix4f()
                .m00(0)
                .m02(1)
                .m20(1)
                .m22(0);
    }

    /**
     * Pushes the door outward along facing by up to 1/32 block, reached at progress 0.1. At
     * progress 0.05 the push is min(1, 0.5) / 32, which is 1/64.
     */
    static List<Part> slidingParts(Direction facing, boolean flip, boolean folds, float progress) {
        float outward = Math.min(1, progress * 10) / 32f;
        Matrix4f world = new Matrix4f().translation(facing.getStepX() * outward, 0, facing.getStepZ() * outward);
        if (!folds) {
            Direction movement = flip ? facing.getClockWise() : facing.getCounterClockWise();
            // A non-folding panel moves sideways by progress² × 13/16, so it starts slowly and
            // ends 13/16 block away. It moves clockwise from facing when flip is set and
            // counter-clockwise otherwise. sourceFrame swaps X and Z so the slab, long in X, lies
            // along the sliding frame's Z.
            float distance = progress * progress * 13f / 16f;
            world.translate(movement.getStepX() * distance, 0, movement.getStepZ() * distance);
            return List.of(new Part(
                    new AABB(0, 0, 0, 1, 1, THICKNESS),
                    world.mul(slidingFrame(facing)).mul(sourceFrame())
            ));
        }

        // Folding doors become two half-width leaves. The door is dropped by 1/512 block and moved
        // into the sliding frame. When flip is set, the hinge moves to z = 1 and sign mirrors
        // every later rotation and offset.
        world.translate(0, -1 / 512f, 0).mul(slidingFrame(facing));
        float sign = flip ? -1 : 1;
        if (flip) world.translate(0, 0, 1);
        // The root leaf turns 91° × progress² about the hinge.
        world.rotateY((float) Math.toRadians(91 * sign * progress * progress));

        Matrix4f root = new Matrix4f(world);
        // The second leaf is hinged at the root's free edge, z = sign/2, and turns back by 181° ×
        // progress². At progress 1 it sits at 91 − 181 = −90° relative to the door frame.
        Matrix4f fold = new Matrix4f(world)
                .translate(0, 0, sign / 2f)
                .rotateY((float) Math.toRadians(-181 * sign * progress * progress));
        if (flip) {
            root.translate(0, 0, -.5f);
            fold.translate(0, 0, -.5f);
        }

        // Each leaf keeps its own half of the full box, starting at rootStart or foldStart.
        // translate(-start) moves that half onto its leaf's pivot before sourceFrame turns it onto
        // Z.
        float rootStart = flip ? .5f : 0;
        float foldStart = flip ? 0 : .5f;
        root.mul(sourceFrame()).translate(-rootStart, 0, 0);
        fold.mul(sourceFrame()).translate(-foldStart, 0, 0);
        return List.of(
                new Part(new AABB(rootStart, 0, 0, rootStart + .5, 1, THICKNESS), root),
                new Part(new AABB(foldStart, 0, 0, foldStart + .5, 1, THICKNESS), fold)
        );
    }

    /**
     * Returns two points on the door's movement axis. For folding doors this is the vertical hinge
     * line at x = 0, with z = 0 or 1 chosen by HINGE in the sliding frame. For plain sliding doors
     * it is a horizontal line at mid-height along the sliding frame's Z. For all other doors it is
     * the vertical pivot line used by parts.
     */
    public static Vec3[] axis(BlockState state) {
        if (state.getBlock() instanceof ShortSlidingDoorBlock door) {
            Matrix4f frame = slidingFrame(state.getValue(DoorBlock.FACING));
            float hinge = state.getValue(DoorBlock.HINGE) == DoorHingeSide.RIGHT ? 1 : 0;
            return door.folds
                    ? new Vec3[]{point(frame, 0, 0, hinge), point(frame, 0, 1, hinge)}
                    : new Vec3[]{point(frame, 0, .5, 0), point(frame, 0, .5, 1)};
        }
        float pivot = THICKNESS / 2;
        return new Vec3[]{point(frame(state), pivot, 0, pivot), point(frame(state), pivot, 1, pivot)};
    }

    /**
     * Uses transformPosition, so the matrix translation is applied, unlike transformDirection in
     * hingeSide.
     */
    public static Vec3 point(Matrix4f matrix, double x, double y, double z) {
        Vector3f point = matrix.transformPosition(new Vector3f((float) x, (float) y, (float) z));
        return new Vec3(point.x, point.y, point.z);
    }

    /**
     * Open sliding doors reuse Create's SlidingDoorShapes. Closed ones are a THICKNESS slab at z =
     * 0 for SOUTH, x = 1 for WEST, x = 0 for EAST and z = 1 for every other facing.
     */
    public static VoxelShape shape(BlockState state) {
        if (state.getBlock() instanceof ShortSlidingDoorBlock door) {
            if (state.getValue(CopycatDoorBlock.OPEN)) {
                return SlidingDoorShapes.get(
                        state.getValue(DoorBlock.FACING),
                        state.getValue(DoorBlock.HINGE) == DoorHingeSide.RIGHT,
                        door.folds
                );
            }
            return switch (state.getValue(DoorBlock.FACING)) {
                case SOUTH -> Shapes.box(0, 0, 0, 1, 1, THICKNESS);
                case WEST -> Shapes.box(1 - THICKNESS, 0, 0, 1, 1, 1);
                case EAST -> Shapes.box(0, 0, 0, THICKNESS, 1, 1);
                default -> Shapes.box(0, 0, 1 - THICKNESS, 1, 1, 1);
            };
        }
        // For other doors, each part at progress 1 (when OPEN) or 0 becomes the axis-aligned box
        // around its transformed corners. These boxes are unioned, and the result is cached once
        // per state.
        return SHAPES.computeIfAbsent(state, current -> {
            VoxelShape combined = Shapes.empty();
            for (Part part : parts(current, current.getValue(CopycatDoorBlock.OPEN) ? 1 : 0)) {
                AABB box = part.bounds();
                double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
                double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
                // Bits 0, 1 and 2 of corner pick min or max for X, Y and Z, so the eight values
                // cover every corner. All eight are needed because a rotated box's extremes can
                // lie at any corner.
                for (int corner = 0; corner < 8; corner++) {
                    Vec3 p = point(part.transform(),
                            (corner & 1) == 0 ? box.minX : box.maxX,
                            (corner & 2) == 0 ? box.minY : box.maxY,
                            (corner & 4) == 0 ? box.minZ : box.maxZ);
                    minX = Math.min(minX, p.x);
                    minY = Math.min(minY, p.y);
                    minZ = Math.min(minZ, p.z);
                    maxX = Math.max(maxX, p.x);
                    maxY = Math.max(maxY, p.y);
                    maxZ = Math.max(maxZ, p.z);
                }
                combined = Shapes.or(combined, Shapes.box(
                        snap(minX), snap(minY), snap(minZ),
                        snap(maxX), snap(maxY), snap(maxZ)
                ));
            }
            return combined;
        });
    }

    /**
     * Rounds to the nearest 1/32 block, with halves going to even under Math.rint, which clears
     * float noise left by the rotations. For example, 0.19 × 32 = 6.08 becomes 6/32 = 0.1875.
     */
    private static double snap(double value) {
        return Math.rint(value * 32) / 32;
    }
}
