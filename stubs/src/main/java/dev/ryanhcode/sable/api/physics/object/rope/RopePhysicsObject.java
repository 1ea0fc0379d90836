// Stand-in for Sable's RopePhysicsObject (the host): a rope object of the physics system. Added to a system it gets a
// pipeline handle; its points are refreshed from that handle by updatePose.
package dev.ryanhcode.sable.api.physics.object.rope;

import java.util.List;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class RopePhysicsObject {
    protected final ObjectArrayList<Vector3d> points = new ObjectArrayList<>();
    protected final double collisionRadius;
    private RopeHandle handle;

    public RopePhysicsObject(List<Vector3d> points, double collisionRadius) {
        points.forEach(p -> this.points.add(new Vector3d(p)));
        this.collisionRadius = collisionRadius;
    }

    public void onAddition(SubLevelPhysicsSystem system) {
        handle = system.getPipeline().addRope(this);
    }

    /** Called by the system before each physics step. */
    public void prePhysicsTick(SubLevelPhysicsSystem system, ServerLevel level, double timeStep) {}

    public void getBoundingBox(BoundingBox3d bounds) {
        bounds.minX = bounds.minY = bounds.minZ = Double.POSITIVE_INFINITY;
        bounds.maxX = bounds.maxY = bounds.maxZ = Double.NEGATIVE_INFINITY;
        for (Vector3d p : points) {
            bounds.minX = Math.min(bounds.minX, p.x - collisionRadius);
            bounds.minY = Math.min(bounds.minY, p.y - collisionRadius);
            bounds.minZ = Math.min(bounds.minZ, p.z - collisionRadius);
            bounds.maxX = Math.max(bounds.maxX, p.x + collisionRadius);
            bounds.maxY = Math.max(bounds.maxY, p.y + collisionRadius);
            bounds.maxZ = Math.max(bounds.maxZ, p.z + collisionRadius);
        }
    }

    public void remove() {
        if (handle != null) handle.remove();
        handle = null;
    }

    public void updatePose() {
        if (handle != null) handle.readPose(points);
    }

    protected RopeHandle getHandle() { return handle; }
    public ObjectArrayList<Vector3d> getPoints() { return points; }
    public double getCollisionRadius() { return collisionRadius; }
    /** In a physics system (it has a handle). */
    public boolean isActive() { return handle != null; }
}
