/*
 * Replaces a hose rope's single physics object with several separate rope simulations, one for
 * each stretch between bracket-pinned segments, and presents them as one handle. install first
 * resolves both rope ends and every bracket binding. It then builds the free runs in segment
 * order, pinning each run's ends to the previous anchor and the next bracket port. The handle
 * keeps the strand's original point count: readPose writes each run's points back at that run's
 * offset and overwrites every pinned segment with the bracket ports' world positions. Removal and
 * wake-up are passed on to every run.
 */
package com.dortalin.createfirefightingadd.integration.simulated;

import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseAnchors;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseBlockEntity;
import com.dortalin.createfirefightingadd.mixin.RopeLatchPhysicsAccess;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Splits a hose rope into free physics runs between bracket-pinned segments,
 * while presenting the whole strand as a single rope handle.
 */
final class PhysicalHoseAnchorHandle implements RopeHandle {
    private final ServerLevel level;
    /**
     * Kept sorted by segment, because install adds them in that order; each entry pins the two
     * points of its segment.
     */
    private final List<Fixed> fixed = new ArrayList<>();
    /**
     * Kept in strand order; a run's end point shares its index with a bracket port, and readPose
     * lets the bracket's value win.
     */
    private final List<Free> free = new ArrayList<>();
    /**
     * The strand's point count at install time; readPose always fills exactly this many points,
     * and addPoint and removeFirstPoint throw, so the count can't change.
     */
    private final int pointCount;
    /**
     * Makes remove idempotent, so each run's handle is removed only once.
     */
    private boolean removed;

    private PhysicalHoseAnchorHandle(ServerLevel level, int pointCount) {
        this.level = level;
        this.pointCount = pointCount;
    }

    static RopeHandle handle(ServerRopeStrand rope) {
        return ((RopeLatchPhysicsAccess) rope).firefighting$getHandle();
    }

    // Replaces the rope's physics handle; fails if an endpoint or any bracket can't be resolved.
    static boolean install(PhysicalHoseBlockEntity hose, ServerRopeStrand rope) {
        if (!(hose.getLevel() instanceof ServerLevel level) || !rope.isActive()) return false;
        Anchor start = endpoint(level, rope, RopeAttachmentPoint.START);
        Anchor end = endpoint(level, rope, RopeAttachmentPoint.END);
        if (start == null || end == null) return false;

        rope.updatePose();
        List<Vector3d> points = copy(rope.getPoints());
        PhysicalHoseAnchorHandle anchored = new PhysicalHoseAnchorHandle(level, points.size());
        // All brackets are resolved before any physics rope is created, so returning false here
        // leaves nothing to clean up. A segment must leave room for its second point: with 10
        // points, only segments 0 to 8 are accepted.
        for (PhysicalHoseAnchors.Binding binding : hose.anchors.stream()
                .sorted(Comparator.comparingInt(PhysicalHoseAnchors.Binding::segment))
                .toList()) {
            HoseBracketBlockEntity bracket = binding.resolve(level);
            if (bracket == null || binding.segment() < 0 || binding.segment() + 1 >= points.size()) {
                return false;
            }
            SubLevel sub = Sable.HELPER.getContaining(bracket);
            ServerSubLevel owner = sub instanceof ServerSubLevel server ? server : null;
            anchored.fixed.add(new Fixed(binding.segment(),
                    anchor(PhysicalHoseAnchors.port(bracket, false), owner),
                    anchor(PhysicalHoseAnchors.port(bracket, true), owner)));
        }

        // Example with 10 points and one bracket at segment 4: one run covers points 0 to 4, from
        // the start anchor to the bracket's first port. Points 4 and 5 are pinned. A second run
        // covers points 5 to 9, from the second port to the end anchor. Two bindings on the same
        // segment make subList's start exceed its end, which throws; the catch then removes the
        // runs already added.
        try {
            int cursor = 0;
            Anchor previous = start;
            for (Fixed item : anchored.fixed) {
                anchored.addFree(points, cursor, item.segment, previous, item.start, rope);
                points.get(item.segment).set(item.start.world(level));
                points.get(item.segment + 1).set(item.end.world(level));
                cursor = item.segment + 1;
                previous = item.end;
            }
            anchored.addFree(points, cursor, points.size() - 1, previous, end, rope);
        } catch (RuntimeException exception) {
            anchored.remove();
            throw exception;
        }

        // With no brackets there is one run covering the whole strand, so its handle is used
        // directly. The old handle is removed only after the new one is set.
        RopeHandle old = handle(rope);
        ((RopeLatchPhysicsAccess) rope).firefighting$setHandle(
                anchored.fixed.isEmpty() ? anchored.free.getFirst().handle : anchored);
        old.remove();
        anchored.wakeUp();
        return true;
    }

    private void addFree(List<Vector3d> all, int from, int to, Anchor a, Anchor b,
                         ServerRopeStrand rope) {
        // Brackets on adjacent segments, such as 4 and 5, give from == to; a single shared point
        // needs no run.
        if (from == to) return;
        List<Vector3d> subset = copy(all.subList(from, to + 1));
        subset.getFirst().set(a.world(level));
        subset.getLast().set(b.world(level));
        RopeHandle handle = SubLevelPhysicsSystem.get(level).getPipeline()
                .addRope(new RopePhysicsObject(subset, rope.getCollisionRadius()));
        free.add(new Free(from, handle, subset));
        // Only the run that starts the strand uses the rope's extension as its first segment
        // length; later runs begin at a bracket port and use 1.0.
        handle.setFirstSegmentLength(from == 0 ? rope.getExtension() : 1.0);
        a.apply(handle, RopeHandle.AttachmentPoint.START);
        b.apply(handle, RopeHandle.AttachmentPoint.END);
    }

    private static Anchor endpoint(ServerLevel level, ServerRopeStrand rope, RopeAttachmentPoint endpoint) {
        RopeAttachment attachment = rope.getAttachment(endpoint);
        // Yields null unless this end is attached to a loaded block holding a
        // SimulatedPhysicalHoseBlockEntity. The anchor carries the hose's sub-level only when it
        // is a server one, and null otherwise.
        if (attachment == null || !level.isLoaded(attachment.blockAttachment())
                || !(level.getBlockEntity(attachment.blockAttachment())
                instanceof SimulatedPhysicalHoseBlockEntity hose)) {
            return null;
        }
        SubLevel sub = Sable.HELPER.getContaining(hose);
        return anchor(hose.getBehavior().getAttachmentPoint(),
                sub instanceof ServerSubLevel server ? server : null);
    }

    private static Anchor anchor(Vec3 point, ServerSubLevel sub) {
        return new Anchor(new Vector3d(point.x, point.y, point.z), sub);
    }

    /**
     * Deep copies, so install and the runs can move points without changing the rope's own list.
     */
    private static List<Vector3d> copy(List<Vector3d> points) {
        List<Vector3d> result = new ArrayList<>();
        for (Vector3d point : points) {
            result.add(new Vector3d(point));
        }
        return result;
    }

    @Override
    public void readPose(List<Vector3d> out) {
        while (out.size() < pointCount) out.add(new Vector3d());
        while (out.size() > pointCount) out.removeLast();
        // out has already been resized to pointCount. Fixed points are written after the runs so
        // that the bracket ports override the run ends that share their indices, for example
        // indices 4 and 5 for a bracket at segment 4.
        for (Free run : free) {
            run.handle.readPose(run.points);
            for (int i = 0; i < run.points.size(); i++) {
                out.get(run.start + i).set(run.points.get(i));
            }
        }
        for (Fixed item : fixed) {
            out.get(item.segment).set(item.start.world(level));
            out.get(item.segment + 1).set(item.end.world(level));
        }
    }

    @Override
    public void remove() {
        if (removed) return;
        removed = true;
        free.forEach(run -> run.handle.remove());
    }

    @Override
    public void wakeUp() {
        free.forEach(run -> run.handle.wakeUp());
    }

    @Override
    public void setAttachment(RopeHandle.AttachmentPoint endpoint, Vector3dc point,
                              ServerSubLevel sub) {
        if (free.isEmpty()) return;
        Free run = endpoint == RopeHandle.AttachmentPoint.START
                ? free.getFirst() : free.getLast();
        // Forwards the call only when the outer run really reaches that end of the strand. With a
        // bracket at segment 0 the first run starts at 1, so a START attachment is ignored because
        // the bracket holds that end.
        if ((endpoint == RopeHandle.AttachmentPoint.START && run.start == 0)
                || (endpoint == RopeHandle.AttachmentPoint.END
                && run.start + run.points.size() == pointCount)) {
            run.handle.setAttachment(endpoint, point, sub);
        }
    }

    @Override
    public void setFirstSegmentLength(double length) {
        // Same rule as setAttachment: the length applies only when the first run starts at point
        // 0.
        if (!free.isEmpty() && free.getFirst().start == 0) {
            free.getFirst().handle.setFirstSegmentLength(length);
        }
    }

    @Override
    public void addPoint(Vector3dc previous) {
        // Runs are cut at fixed point indices, so the strand's length can't change.
        throw new UnsupportedOperationException("Fixed hose length");
    }

    @Override
    public void removeFirstPoint() {
        throw new UnsupportedOperationException("Fixed hose length");
    }

    private record Anchor(Vector3d local, ServerSubLevel sub) {
        void apply(RopeHandle handle, RopeHandle.AttachmentPoint endpoint) {
            handle.setAttachment(endpoint, local, sub);
        }

        /**
         * Projects the stored point out of its sub-level through Sable on every call and returns a
         * new vector, so callers may change it.
         */
        Vector3d world(ServerLevel level) {
            Vec3 projected = Sable.HELPER.projectOutOfSubLevel(
                    level, new Vec3(local.x, local.y, local.z));
            return new Vector3d(projected.x, projected.y, projected.z);
        }
    }

    /**
     * segment is the index of the first of the two pinned points; start and end are the bracket's
     * two ports.
     */
    private record Fixed(int segment, Anchor start, Anchor end) {}

    /**
     * start is the strand index of points.get(0); points also serves as the buffer that readPose
     * fills for this run.
     */
    private record Free(int start, RopeHandle handle, List<Vector3d> points) {}
}
