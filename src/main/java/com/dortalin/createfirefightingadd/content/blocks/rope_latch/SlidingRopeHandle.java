/*
 * Splits a simulated rope strand at an interior node into two physics ropes that both start at a
 * movable pin and end at the strand's outer anchors, then lets length slide between them. attach
 * resamples both halves from the strand's current pose, registers them with the physics pipeline
 * and swaps itself in as the strand's handle. Each physicsStep advances a RopeSlideState at most
 * once per physics tick and grows or shrinks each half at its pin end to match. Winch calls from
 * the strand only change the logical node count and first-segment extension, and readPose maps
 * those logical nodes back onto the two halves.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import com.dortalin.createfirefightingadd.Config;
import com.dortalin.createfirefightingadd.api.rope.RopeHookMode;
import com.dortalin.createfirefightingadd.mixin.RopeLatchPhysicsAccess;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SlidingRopeHandle extends PinnedRopeHandle {
    /**
     * Head and tail lengths; physicsStep sets their total to the logical length, which counts the
     * first segment as sourceExtension and every other segment as one unit.
     */
    private final RopeSlideState lengths;
    private Anchor outerStart;
    private Anchor outerEnd;
    private int logicalCount;
    private double sourceExtension;
    /**
     * Keeps the slide to one step per physics tick even when physicsStep is called several times
     * in that tick; MIN_VALUE makes the first call step.
     */
    private long lastSlideTick = Long.MIN_VALUE;
    private boolean failed;
    private long slideSteps;
    private double headTautness;
    private double tailTautness;
    private double transferred;
    /**
     * Lengths the halves were last resized to; physicsStep compares them with lengths to skip
     * resizing when nothing slid.
     */
    private double appliedHead;
    private double appliedTail;
    private volatile RopeHookMode mode = RopeHookMode.SLIDING;
    private volatile Vector3dc requestedAnchor;

    /**
     * Copies and records the anchor only; physicsStep later applies it to the START of both halves
     * and wakes the rope.
     */
    public void moveAnchor(Vector3dc anchor) {
        requestedAnchor = new Vector3d(anchor);
    }

    public void setMode(RopeHookMode mode) {
        this.mode = Objects.requireNonNull(mode);
    }

    private SlidingRopeHandle(RopeHandle head, RopeHandle tail, List<Vector3d> headPath, List<Vector3d> tailPath, Vector3dc pinAnchor, ServerSubLevel pinBody, Anchor outerStart, Anchor outerEnd, int logicalCount, double sourceExtension, RopeSlideState lengths) {
        super(head, tail, headPath, tailPath, pinAnchor, pinBody);
        this.outerStart = outerStart;
        this.outerEnd = outerEnd;
        this.logicalCount = logicalCount;
        this.sourceExtension = sourceExtension;
        this.lengths = lengths;
        this.appliedHead = lengths.head();
        this.appliedTail = lengths.tail();
    }

    /**
     * Returns null when the strand can't be captured, the node is an endpoint, the rope is too
     * short or an outer attachment can't be resolved. If creating the halves throws, any half
     * already added is removed and the exception propagates. The strand's handle is swapped only
     * after both halves exist.
     */
    public static SlidingRopeHandle attach(ServerLevel level, ServerRopeStrand strand, int node, Vector3dc pinAnchor, ServerSubLevel pinBody, double startTail) {
        if (!canCapture(level, strand) || node < 1 || node >= strand.getPoints().size() - 1)
            return null;

        int logicalCount = strand.getPoints().size();
        double extension = strand.getExtension();
        // Example: 10 points with extension 0.4 give total 8.4; node 3 with no startTail gives
        // tail 10 - 1 - 3 = 6 and head 2.4.
        double total = logicalCount - 2 + extension;
        // A startTail below RopeSlideState.MIN_SIDE counts as absent, so the tail starts as the
        // number of segments after the node.
        double startingTail = startTail >= RopeSlideState.MIN_SIDE ? startTail : logicalCount - 1 - node;
        // Rejects totals under half a segment and starts that would leave the head under about a
        // quarter segment.
        if (total < .5 || total - startingTail < 0.249999999)
            return null;

        Anchor start = endpoint(level, strand.getAttachment(RopeAttachmentPoint.START));
        Anchor end = endpoint(level, strand.getAttachment(RopeAttachmentPoint.END));
        if (start == null || end == null)
            return null;

        strand.updatePose();
        List<Vector3d> headPoints = copy(strand.getPoints().subList(0, node + 1));
        // Reversed so both halves run from the pinned node at index 0 out to their outer end,
        // matching START at the pin and END at the outer anchor.
        Collections.reverse(headPoints);
        RopeSlideState lengths = new RopeSlideState(total, startingTail);
        List<Vector3d> head = remesh(headPoints, lengths.head());
        List<Vector3d> tail = remesh(strand.getPoints().subList(node, strand.getPoints().size()), lengths.tail());
        PhysicsPipeline pipeline = SubLevelPhysicsSystem.get(level).getPipeline();
        RopeHandle headHandle = null;
        RopeHandle tailHandle = null;
        try {
            headHandle = pipeline.addRope(new RopePhysicsObject(head, strand.getCollisionRadius()));
            tailHandle = pipeline.addRope(new RopePhysicsObject(tail, strand.getCollisionRadius()));
            headHandle.setFirstSegmentLength(RopeSlideState.firstSegment(lengths.head()));
            tailHandle.setFirstSegmentLength(RopeSlideState.firstSegment(lengths.tail()));
            headHandle.setAttachment(RopeHandle.AttachmentPoint.START, pinAnchor, pinBody);
            tailHandle.setAttachment(RopeHandle.AttachmentPoint.START, pinAnchor, pinBody);
            start.apply(headHandle, RopeHandle.AttachmentPoint.END);
            end.apply(tailHandle, RopeHandle.AttachmentPoint.END);
        } catch (RuntimeException ex) {
            if (headHandle != null)
                headHandle.remove();
            if (tailHandle != null)
                tailHandle.remove();
            throw ex;
        }
        SlidingRopeHandle replacement = new SlidingRopeHandle(headHandle, tailHandle, head, tail, pinAnchor, pinBody, start, end, strand.getPoints().size(), strand.getExtension(), lengths);
        // The old handle is read before the accessor replaces it, then removed so only the two
        // halves simulate.
        RopeHandle old = handle(strand);
        ((RopeLatchPhysicsAccess) strand).firefighting$setHandle(replacement);
        old.remove();
        replacement.wakeUp();
        return replacement;
    }

    /**
     * Order matters: apply a pending anchor move, refresh settings, mode and the logical total
     * from the winch state, slide once per tick, then resize any half whose length changed by more
     * than 1e-9.
     */
    public void physicsStep(long physicsTick) {
        if (isRemoved() || failed)
            return;

        Vector3dc target = requestedAnchor;
        // equals compares values, so requesting the current anchor again does nothing.
        if (target != null && !target.equals(pinAnchor)) {
            first.setAttachment(RopeHandle.AttachmentPoint.START, target, pinBody);
            second.setAttachment(RopeHandle.AttachmentPoint.START, target, pinBody);
            pinAnchor = target;
            wakeUp();
        }

        lengths.configure(Config.ropeLatchSlideSettings);
        lengths.setMode(mode);
        lengths.setTotal(logicalCount - 2 + sourceExtension);
        if (lastSlideTick != physicsTick) {
            lastSlideTick = physicsTick;
            first.readPose(firstPoints);
            second.readPose(secondPoints);
            // Tautness is chord over assigned length, close to 1 for a straight half; only
            // debugState reports it.
            headTautness = firstPoints.getFirst().distance(firstPoints.getLast()) / lengths.head();
            tailTautness = secondPoints.getFirst().distance(secondPoints.getLast()) / lengths.tail();
            double before = lengths.tail();
            lengths.step(pathLength(firstPoints), pathLength(secondPoints), firstPoints.getFirst().distance(firstPoints.getLast()), secondPoints.getFirst().distance(secondPoints.getLast()), gravitySlope());
            // Sums the absolute tail change of each step, so sliding back and forth adds up
            // instead of cancelling.
            transferred += Math.abs(lengths.tail() - before);
            slideSteps++;
        }
        if (Math.abs(appliedHead - lengths.head()) > 1e-9) {
            resize(first, firstPoints, lengths.head(), outerStart);
            appliedHead = lengths.head();
        }
        if (Math.abs(appliedTail - lengths.tail()) > 1e-9) {
            resize(second, secondPoints, lengths.tail(), outerEnd);
            appliedTail = lengths.tail();
        }
    }

    public double tailLength() {
        return lengths.tail();
    }

    private double gravitySlope() {
        // Compares the slopes of the two free pieces; only applies while the pin rides a separate body.
        if (pinBody == null || pinBody == outerStart.body() || pinBody == outerEnd.body())
            return 0;

        // Each slope is the sine of the elevation of a half leaving the pin, so the halved
        // difference lies in [-1, 1]; for example, head 0.6 and tail -0.2 give 0.4.
        return (outwardSlope(firstPoints) - outwardSlope(secondPoints)) * .5;
    }

    /**
     * Measures from the pin to the first point more than 1e-6 away, so nodes sitting on the pin
     * don't divide by zero; returns 0 when every point coincides.
     */
    private static double outwardSlope(List<Vector3d> points) {
        Vector3d anchor = points.getFirst();
        for (int i = 1; i < points.size(); i++) {
            double distance = anchor.distance(points.get(i));
            if (distance > 1e-6)
                return (points.get(i).y - anchor.y) / distance;
        }
        return 0;
    }

    public String debugState() {
        return "steps=" + slideSteps + ", head=" + lengths.head() + ", tail=" + lengths.tail() + ", tautness=" + headTautness + "/" + tailTautness + ", transferred=" + transferred;
    }

    public boolean hasFailed() {
        return failed;
    }

    public void markFailed() {
        failed = true;
    }

    @Override
    public int pinnedNode() {
        // Example: head 2.4 with extension 0.4 gives 1 + round(2.0) = 3, the node attach split at;
        // the clamp keeps the pin off both endpoints.
        return Math.clamp(1 + (int) Math.round(lengths.head() - sourceExtension), 1, logicalCount - 2);
    }

    @Override
    public int tailSegments() {
        return logicalCount - 1 - pinnedNode();
    }

    @Override
    public float limitWinchSpeed(float speed, double totalLength) {
        // Length-transferring modes only keep the total above one segment; otherwise the total must
        // stay above the tail plus a margin. Only hoisting (negative speed) is limited.
        double floor = mode.transfersLength() ? 1.001 : Math.max(1.001, lengths.tail() + 0.25);
        // Example: tail 3 and total 5 give floor 3.25, so hoisting is capped at 1.75; once the
        // total is at or below the floor, only zero or positive speeds pass.
        return Math.max(speed, (float) Math.min(0, floor - totalLength));
    }

    @Override
    public void addPoint(Vector3dc point) {
        // Only the logical count changes here; physicsStep picks it up through setTotal and then
        // resizes the halves.
        logicalCount++;
    }

    @Override
    public void removeFirstPoint() {
        logicalCount--;
    }

    @Override
    public void setFirstSegmentLength(double length) {
        // Only the logical extension is tracked; the halves are resized in physicsStep.
        sourceExtension = length;
    }

    @Override
    public void setAttachment(RopeHandle.AttachmentPoint point, Vector3dc position, ServerSubLevel body) {
        // Stores a copy of the position so later resizes can reapply this anchor to the END of the
        // matching half.
        Anchor anchor = new Anchor(new Vector3d(position), body);
        if (point == RopeHandle.AttachmentPoint.START) {
            outerStart = anchor;
            anchor.apply(first, RopeHandle.AttachmentPoint.END);
        } else {
            outerEnd = anchor;
            anchor.apply(second, RopeHandle.AttachmentPoint.END);
        }
    }

    @Override
    public void readPose(List<Vector3d> out) {
        // Maps the logical strand nodes onto the two physical halves.
        first.readPose(firstPoints);
        second.readPose(secondPoints);

        while (out.size() < logicalCount)
            out.add(new Vector3d());
        while (out.size() > logicalCount)
            out.removeLast();

        // Logical distances are scaled onto the halves' actual total; nodes within the head are
        // sampled from the first half, measured back from its far end, and the rest come from the
        // second half.
        double actualTotal = appliedHead + appliedTail;
        double logicalTotal = logicalCount - 2 + sourceExtension;
        for (int i = 0; i < logicalCount; i++) {
            double logicalDistance = i == 0 ? 0 : sourceExtension + (i - 1.0);
            // Example: 10 nodes with extension 0.4 give a logical total of 8.4; with halves 2.4
            // and 6, node 2 lies 1.4 along, inside the head, and is sampled 1.0 from the pin.
            double fromOuterEnd = logicalTotal > 0 ? logicalDistance * actualTotal / logicalTotal : 0;
            if (fromOuterEnd <= appliedHead)
                sample(firstPoints, appliedHead, appliedHead - fromOuterEnd, out.get(i));
            else
                sample(secondPoints, appliedTail, fromOuterEnd - appliedHead, out.get(i));
        }
        // Snaps the pinned node exactly onto the pin; the check keeps the clamp range [1, count -
        // 2] of pinnedNode non-empty.
        if (logicalCount >= 3)
            out.get(pinnedNode()).set(firstPoints.getFirst());
    }

    /**
     * Points are added or removed only at index 0, the pin end, so the outer part keeps its
     * simulated shape, and each new point starts on the current pin point. Both attachments are
     * reapplied and the rope woken after every resize.
     */
    private void resize(RopeHandle rope, List<Vector3d> points, double length, Anchor outer) {
        int count = RopeSlideState.points(length);
        while (points.size() < count) {
            Vector3d point = new Vector3d(points.getFirst());
            rope.addPoint(point);
            points.addFirst(point);
        }
        while (points.size() > count) {
            rope.removeFirstPoint();
            points.removeFirst();
        }
        rope.setFirstSegmentLength(RopeSlideState.firstSegment(length));
        rope.setAttachment(RopeHandle.AttachmentPoint.START, pinAnchor, pinBody);
        outer.apply(rope, RopeHandle.AttachmentPoint.END);
        rope.wakeUp();
    }

    private static void sample(List<Vector3d> points, double length, double distance, Vector3d out) {
        distance = Math.clamp(distance, 0, length);
        // Index 0 is at the pin; the first segment holds the fractional length and each later one
        // is a unit. Example: length 2.4 over four points gives first 0.4; distance 1.9 leaves
        // interior 1.5, so nodeAhead is 2 and the point lies halfway from node 2 to node 3.
        double first = length - (points.size() - 2);
        if (distance <= first) {
            out.set(points.get(0)).lerp(points.get(1), first > 0 ? distance / first : 0);
            return;
        }
        double interior = distance - first;
        int nodeAhead = 1 + (int) Math.floor(interior);
        // Keeps nodeAhead + 1 in range when distance reaches the full length.
        nodeAhead = Math.min(points.size() - 2, nodeAhead);
        out.set(points.get(nodeAhead)).lerp(points.get(nodeAhead + 1), Math.clamp(interior - (nodeAhead - 1), 0, 1));
    }

    private static List<Vector3d> remesh(List<Vector3d> source, double length) {
        // Targets use the same first-segment layout as sample, scaled onto the source's measured
        // arc length, so a stretched or slack source is resampled proportionally.
        double[] cumulative = new double[source.size()];
        for (int i = 1; i < source.size(); i++)
            cumulative[i] = cumulative[i - 1] + source.get(i).distance(source.get(i - 1));
        List<Vector3d> out = new ArrayList<>();
        int nodeAhead = 0;
        int count = RopeSlideState.points(length);
        double firstSegment = RopeSlideState.firstSegment(length);
        for (int i = 0; i < count; i++) {
            double logical = i == 0 ? 0 : firstSegment + (i - 1.0);
            double target = logical / length * cumulative[source.size() - 1];
            // nodeAhead only moves forward because targets grow with i.
            while (nodeAhead < source.size() - 2 && cumulative[nodeAhead + 1] < target)
                nodeAhead++;
            double segment = cumulative[nodeAhead + 1] - cumulative[nodeAhead];
            // A zero-length source segment yields its start point instead of dividing by zero.
            double alpha = segment > 1e-9 ? Math.clamp((target - cumulative[nodeAhead]) / segment, 0, 1) : 0;
            out.add(new Vector3d(source.get(nodeAhead)).lerp(source.get(nodeAhead + 1), alpha));
        }
        return out;
    }

    private static double pathLength(List<Vector3d> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++)
            length += points.get(i).distance(points.get(i - 1));
        return length;
    }
}
