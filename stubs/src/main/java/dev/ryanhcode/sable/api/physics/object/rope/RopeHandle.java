// Stand-in for Sable's RopeHandle (the host): the physics pipeline's handle on one simulated rope.
package dev.ryanhcode.sable.api.physics.object.rope;

import java.util.List;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface RopeHandle {
    enum AttachmentPoint { START, END }

    /** Writes the rope's current points (world space) into out, resizing it to the point count. */
    void readPose(List<Vector3d> out);

    void remove();

    void wakeUp();

    /** Pins an end to a point, in the sub-level's plot space when one is given, else in world space. */
    void setAttachment(AttachmentPoint point, Vector3dc position, ServerSubLevel subLevel);

    void setFirstSegmentLength(double length);

    /** Adds a point in front of the first one. */
    void addPoint(Vector3dc point);

    void removeFirstPoint();
}
