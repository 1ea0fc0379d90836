/*
 * Geometry helpers that pin single segments of a hose rope to bracket blocks. A Snapshot gives the
 * rope's node points and how much rope lies before each node. placement uses it with the existing
 * Bindings to find how much slack a new bracket's ports have toward the nearest pinned nodes, and
 * target picks the bracket's rotation and world port positions from the view direction. axis and
 * port turn a face, a 0 or 90 degree angle and a reversed flag into the bracket's through-axis and
 * its two end points. indexedSegments and hit support ray picking of individual segments.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlock;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlockEntity;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PhysicalHoseAnchors {
    /**
     * Extra slack in blocks allowed on each side when checking reachability; the added 1e-5
     * absorbs floating-point error.
     */
    private static final double PLACEMENT_TOLERANCE = 1;

    private PhysicalHoseAnchors() {}

    /**
     * Pins rope segment `segment` to the bracket at pos, and node must match the bracket's nodeId,
     * so a different bracket later placed at that position does not count.
     */
    public record Binding(int segment, BlockPos pos, UUID node) {
        @Nullable
        public HoseBracketBlockEntity resolve(Level level) {
            // isLoaded is checked first so resolving never loads a chunk; null covers unloaded,
            // replaced, or a bracket carrying another node id.
            return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof HoseBracketBlockEntity bracket
                    && node.equals(bracket.nodeId) ? bracket : null;
        }

        public CompoundTag write(@Nullable Level level) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Segment", segment);
            tag.putUUID("Node", node);
            // The sub-level id is looked up only when a level is given; with a null level none is
            // passed.
            SableStructureCompat.writeLinkedBlock(tag, "Pos", "SubLevel", pos,
                    level == null ? null : SableStructureCompat.containingSubLevelId(level, pos));
            return tag;
        }

        public static Binding read(CompoundTag tag) {
            // Only the linked block's position is kept; any sub-level id read back is dropped.
            return new Binding(tag.getInt("Segment"),
                    SableStructureCompat.readLinkedBlock(tag, "Pos", "SubLevel").pos(), tag.getUUID("Node"));
        }
    }

    /**
     * The first segment is firstLength long and every later one exactly 1, so material(3) with
     * firstLength 0.5 is 2.5.
     */
    public record Snapshot(UUID rope, List<Vec3> points, double firstLength) {
        public boolean valid(int segment) {
            // Both the start node and the end node of the segment must exist in points.
            return rope != null && segment >= 0 && segment + 1 < points.size();
        }

        public double material(int node) {
            return node == 0 ? 0 : firstLength + node - 1;
        }

        public double length(int segment) {
            return segment == 0 ? firstLength : 1;
        }
    }

    public record Placement(Vec3 start, Vec3 end, Vec3 left, Vec3 right, double leftLength,
                            double rightLength) {
        public boolean leftReachable() {
            return left.distanceTo(start) <= leftLength + PLACEMENT_TOLERANCE + 1e-5;
        }

        public boolean rightReachable() {
            return right.distanceTo(end) <= rightLength + PLACEMENT_TOLERANCE + 1e-5;
        }

        public boolean reachable() {
            return leftReachable() && rightReachable();
        }
    }

    public record Target(float angle, boolean reversed, Vec3 start, Vec3 end) {}

    public static Target target(Snapshot snapshot, int segment, BlockPos pos, Direction face,
                                Vec3 worldLook, UnaryOperator<Vec3> toWorld) {
        Vec3 localCenter = pos.getCenter();
        Vec3 center = toWorld.apply(localCenter);
        Vec3 x = toWorld.apply(localCenter.add(1, 0, 0)).subtract(center);
        Vec3 y = toWorld.apply(localCenter.add(0, 1, 0)).subtract(center);
        Vec3 z = toWorld.apply(localCenter.add(0, 0, 1)).subtract(center);
        // Dots the view with the world images of the local unit axes, giving the view in the
        // block's local frame when toWorld is rigid.
        Vec3 look = new Vec3(worldLook.dot(x), worldLook.dot(y), worldLook.dot(z));
        // Takes whichever of the two possible bracket axes the local view lines up with more,
        // ignoring sign; a tie gives 0.
        float angle = Math.abs(look.dot(axis(face, 90, false)))
                > Math.abs(look.dot(axis(face, 0, false))) ? 90 : 0;
        Vec3 worldAxis = toWorld.apply(localCenter.add(axis(face, angle, false))).subtract(center);
        // Reversed when the chosen axis points against the rope's direction from start node to end
        // node, so after flipping the start port faces the start node.
        boolean reversed = worldAxis.dot(snapshot.points.get(segment + 1)
                .subtract(snapshot.points.get(segment))) < -1e-6;
        double length = snapshot.length(segment);
        return new Target(angle, reversed,
                toWorld.apply(port(pos, face, angle, reversed, length, false)),
                toWorld.apply(port(pos, face, angle, reversed, length, true)));
    }

    public static Vec3 axis(Direction face, float angle, boolean reversed) {
        // Local Z is first turned about Y by angle, then +Y is carried onto the face normal, so
        // the axis lies in the face's plane; for face UP, angle 0 gives (0,0,1) and 90 gives
        // (1,0,0).
        Quaternionf rotation = new Quaternionf()
                .rotationTo(new Vector3f(0, 1, 0), new Vector3f(face.getStepX(), face.getStepY(),
                        face.getStepZ()))
                .rotateY((float) Math.toRadians(angle));
        Vector3f axis = rotation.transform(new Vector3f(0, 0, reversed ? -1 : 1));
        return new Vec3(axis.x, axis.y, axis.z);
    }

    public static Vec3 port(BlockPos pos, Direction face, float angle, boolean reversed,
                            double length, boolean end) {
        // Length 1 on face UP at angle 0 puts the end port at center plus (0,0,0.5) and the start
        // port at center minus it.
        return pos.getCenter()
                .add(axis(face, angle, reversed).scale(length * (end ? .5 : -.5)));
    }

    public static Vec3 port(HoseBracketBlockEntity bracket, boolean end) {
        return port(bracket.getBlockPos(), bracket.getBlockState().getValue(HoseBracketBlock.FACING),
                bracket.angle(), bracket.reversed, bracket.physicalLength, end);
    }

    public static Placement placement(Snapshot snapshot, List<Binding> bindings, int segment,
                                      Vec3 start, Vec3 end) {
        int left = 0;
        int right = snapshot.points.size() - 1;
        for (Binding binding : bindings) {
            // A bound segment before this one pins its end node, one after pins its start node;
            // the tightest on each side wins, defaulting to the rope's two ends.
            if (binding.segment < segment) left = Math.max(left, binding.segment + 1);
            if (binding.segment > segment) right = Math.min(right, binding.segment);
        }
        // Example: firstLength 0.5, six points, a binding on segment 1, placing segment 3 gives
        // left node 2, right node 5, and both lengths 1.0.
        return new Placement(start, end, snapshot.points.get(left), snapshot.points.get(right),
                snapshot.material(segment) - snapshot.material(left),
                snapshot.material(right) - snapshot.material(segment + 1));
    }

    public static boolean fixed(List<Binding> bindings, int segment) {
        return bindings
                .stream()
                .anyMatch(binding -> binding.segment == segment);
    }

    public static List<PhysicalHoseGeometry.Segment> indexedSegments(List<Vec3> points) {
        Iterator<PhysicalHoseGeometry.Segment> visible = PhysicalHoseGeometry.segments(points).iterator();
        List<PhysicalHoseGeometry.Segment> result = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            double length = points.get(i).distanceTo(points.get(i + 1));
            // Zero-length or non-finite pairs get null without advancing the iterator, so index i
            // stays aligned with pair i while segments(points) yields one entry per remaining
            // pair.
            result.add(length < 1e-6 || !Double.isFinite(length) ? null : visible.next());
        }
        return result;
    }

    public static double hit(Vec3 eye, Vec3 rayEnd, PhysicalHoseGeometry.Segment segment,
                             int width) {
        Vec3 normal = segment.normal();
        Vec3 up = segment.up();
        // Expressing both ray points in the segment's side/up/normal frame turns the hose piece
        // into an axis-aligned cube at the origin.
        Vec3 side = up.cross(normal);
        Vec3 a = eye.subtract(segment.center());
        Vec3 b = rayEnd.subtract(segment.center());
        Vec3 localA = new Vec3(a.dot(side), a.dot(up), a.dot(normal));
        Vec3 localB = new Vec3(b.dot(side), b.dot(up), b.dot(normal));
        // width is in sixteenths of a block, so width 8 gives half-extent 0.25.
        double radius = width / 32.0;
        // Distance from the eye to the entry point, or positive infinity on a miss so callers can
        // take a minimum.
        return new AABB(-radius, -radius, -radius, radius, radius, radius)
                .clip(localA, localB)
                .map(point -> point.distanceTo(localA))
                .orElse(Double.POSITIVE_INFINITY);
    }
}
