// Stand-in for Sable's PhysicsPipeline (the host): the physics world ropes are added to. Nothing is simulated: a rope
// keeps its points, except that an attached end sits on its attachment (carried out of its sub-level by the pose).
package dev.ryanhcode.sable.api.physics;

import java.util.ArrayList;
import java.util.List;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class PhysicsPipeline {
    private final List<Rope> ropes = new ArrayList<>();

    public RopeHandle addRope(RopePhysicsObject object) {
        Rope rope = new Rope(object.getPoints());
        ropes.add(rope);
        return rope;
    }

    /** Stand-in record: the ropes in the pipeline. */
    public List<? extends RopeHandle> ropes() { return List.copyOf(ropes); }

    private final class Rope implements RopeHandle {
        private final List<Vector3d> points = new ArrayList<>();
        private final Vector3d[] anchors = new Vector3d[2];
        private final ServerSubLevel[] bodies = new ServerSubLevel[2];
        private double firstSegmentLength = 1;

        Rope(List<Vector3d> initial) { initial.forEach(p -> points.add(new Vector3d(p))); }

        private void pin() {
            for (AttachmentPoint end : AttachmentPoint.values()) {
                Vector3d anchor = anchors[end.ordinal()];
                if (anchor == null || points.isEmpty()) continue;
                Vector3d world = new Vector3d(anchor);
                if (bodies[end.ordinal()] != null) bodies[end.ordinal()].logicalPose().transformPosition(world);
                points.get(end == AttachmentPoint.START ? 0 : points.size() - 1).set(world);
            }
        }

        @Override public void readPose(List<Vector3d> out) {
            pin();
            while (out.size() < points.size()) out.add(new Vector3d());
            while (out.size() > points.size()) out.removeLast();
            for (int i = 0; i < points.size(); i++) out.get(i).set(points.get(i));
        }

        @Override public void remove() { ropes.remove(this); }
        @Override public void wakeUp() {}

        @Override public void setAttachment(AttachmentPoint point, Vector3dc position, ServerSubLevel subLevel) {
            anchors[point.ordinal()] = new Vector3d(position);
            bodies[point.ordinal()] = subLevel;
        }

        @Override public void setFirstSegmentLength(double length) { firstSegmentLength = length; }
        @Override public void addPoint(Vector3dc point) { points.addFirst(new Vector3d(point)); }
        @Override public void removeFirstPoint() { points.removeFirst(); }
    }
}
